/*
 * Plain bean for one condition in the condition part of a rule. RuleConditionInfo holds a list of
 * these beans, and its expression string refers to each one by name.
 */
package kd.bos.ext.hr.ruleengine.infos;

/**
 * A condition: its name ("T01"), parameter, operator, value type ("0" unset, "2" a literal value), value and parameter type.
 */
public class ConditionInfo {

    /**
     * The name is the token used in RuleConditionInfo's conditionExpressStr, as in "T01".
     */
    private String name;
    private String param;
    private String operators;
    private String valueType;
    /**
     * The value is held as a string whatever the parameter type.
     */
    private String value;
    private String paramType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }
}
