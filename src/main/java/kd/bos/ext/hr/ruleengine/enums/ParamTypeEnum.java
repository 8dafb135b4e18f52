package kd.bos.ext.hr.ruleengine.enums;

/**
 * Parameter types of rule scenes. The plain values are what the scene's parameter rows store and what
 * the rule JSON carries as type; each MUL_ value is "mul_" plus the value of its single-valued type.
 */
public enum ParamTypeEnum {
    STRING("string"),
    NUMBER("number"),
    DATE("date"),
    BOOLEAN("boolean"),
    ENUM("enum"),
    BASEDATA("basedata"),
    DYNAMICOBJECT("dynamicobject"),
    ADMINORG("adminorg"),
    MUL_ENUM("mul_enum"),
    MUL_DYNAMICOBJECT("mul_dynamicobject"),
    MUL_ADMINORG("mul_adminorg");

    private final String value;

    ParamTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
