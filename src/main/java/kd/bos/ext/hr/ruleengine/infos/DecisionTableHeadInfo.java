/*
 * Bean for the head of a decision table, held by DecisionTableInfo. It lists the condition
 * columns, each with an operator map, and the result columns. The body rows key their condition
 * and result cells by these columns.
 */
package kd.bos.ext.hr.ruleengine.infos;

import java.util.List;

/**
 * Head of a decision table: condition and result parameters.
 */
public class DecisionTableHeadInfo {

    private List<DecisionConditionParamInfo> conditionParams;
    private List<DecisionParamInfo> resultParams;

    public List<DecisionConditionParamInfo> getConditionParams() {
        return conditionParams;
    }

    public void setConditionParams(List<DecisionConditionParamInfo> conditionParams) {
        this.conditionParams = conditionParams;
    }

    public List<DecisionParamInfo> getResultParams() {
        return resultParams;
    }

    public void setResultParams(List<DecisionParamInfo> resultParams) {
        this.resultParams = resultParams;
    }
}
