package kd.bos.ext.hr.ruleengine.infos;

/**
 * A condition named in the logical expression of a rule.
 */
public class ConditionExpressInfo {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
