/*
 * Bean for one column of a decision table head: the parameter name and the column index.
 * DecisionConditionParamInfo extends it with an operator map for condition columns.
 */
package kd.bos.ext.hr.ruleengine.infos;

/**
 * A result parameter (column) of a decision table.
 */
public class DecisionParamInfo {

    private String name;
    private Integer index;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }
}
