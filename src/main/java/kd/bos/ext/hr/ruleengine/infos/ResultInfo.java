package kd.bos.ext.hr.ruleengine.infos;

/**
 * A result: the output parameter, its value, the value type ("2" a literal value) and the parameter type.
 */
public class ResultInfo {

    private String param;
    private String value;
    private String valueType;
    private String paramType;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }
}
