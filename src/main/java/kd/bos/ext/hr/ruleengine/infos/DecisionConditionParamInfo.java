package kd.bos.ext.hr.ruleengine.infos;

import java.util.Map;

/**
 * A condition parameter (column) of a decision table with its comparison operator ({"value": operator}).
 */
public class DecisionConditionParamInfo extends DecisionParamInfo {

    private Map<String, Object> opt;

    public Map<String, Object> getOpt() {
        return opt;
    }

    public void setOpt(Map<String, Object> opt) {
        this.opt = opt;
    }
}
