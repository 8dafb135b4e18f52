package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a rule validation: the messages found; none means the rule is valid.
 */
public class RuleValidateInfo {
    private final List<String> msgList = new ArrayList<>();

    public void addMsg(String msg) {
        msgList.add(msg);
    }

    public void addMsgs(List<String> msgs) {
        msgList.addAll(msgs);
    }

    public List<String> getMsgList() {
        return msgList;
    }
}
