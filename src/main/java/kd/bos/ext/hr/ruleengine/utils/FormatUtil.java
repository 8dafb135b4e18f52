package kd.bos.ext.hr.ruleengine.utils;

/**
 * Formats the ids the rule-engine controls exchange with the client.
 */
public class FormatUtil {

    private FormatUtil() {}

    /**
     * The close-callback action id of a parameter F7: control key, action, row index and entity number
     * joined with ".", so that the entity number is the fourth part (IRule.getF7CallBack splits it).
     */
    public static String getActionId(String controlKey, String actionId, String index, String entityNumber) {
        return String.join(".", controlKey, actionId, index, entityNumber);
    }
}
