/*
 * Bean for the result part of a rule, holding a list of ResultInfo. The list starts empty, so a
 * fresh instance returns no null unless setResultList(null) is called.
 */
package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;

/**
 * Result part of a rule: the results.
 */
public class RuleResultInfo {

    private List<ResultInfo> resultList = new ArrayList<>();

    public List<ResultInfo> getResultList() {
        return resultList;
    }

    public void setResultList(List<ResultInfo> resultList) {
        this.resultList = resultList;
    }
}
