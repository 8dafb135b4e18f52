package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;

/**
 * Condition part of a special roster: its entries.
 */
public class RuleRosterConditionInfo {

    private List<RosterInfo> rosterList = new ArrayList<>();

    public List<RosterInfo> getRosterList() {
        return rosterList;
    }

    public void setRosterList(List<RosterInfo> rosterList) {
        this.rosterList = rosterList;
    }
}
