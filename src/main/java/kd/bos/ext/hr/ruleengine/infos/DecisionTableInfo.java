/*
 * Bean for a whole decision table: one head that describes the condition and result columns, and a
 * list of body rows whose cell maps are keyed by those columns. Both fields stay null until they
 * are set.
 */
package kd.bos.ext.hr.ruleengine.infos;

import java.util.List;

/**
 * Decision table of a rule: its head (parameters) and body (rows).
 */
public class DecisionTableInfo {

    private DecisionTableHeadInfo tableHead;
    private List<DecisionTableBodyInfo> tableBody;

    public DecisionTableHeadInfo getTableHead() {
        return tableHead;
    }

    public void setTableHead(DecisionTableHeadInfo tableHead) {
        this.tableHead = tableHead;
    }

    public List<DecisionTableBodyInfo> getTableBody() {
        return tableBody;
    }

    public void setTableBody(List<DecisionTableBodyInfo> tableBody) {
        this.tableBody = tableBody;
    }
}
