package kd.bos.ext.hr.ruleengine.infos;

/**
 * An entry of a special roster: parameter and value, at its 0-based index.
 */
public class RosterInfo {

    private String param;
    private String value;
    private int index;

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

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
