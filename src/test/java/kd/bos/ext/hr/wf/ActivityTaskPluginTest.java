/*
 * Calls handleTask on the transfer and complete plugins with a lambda returning an id, an event
 * name and a parameter map, against fixtures loaded into Store, then reads back the wf_task row
 * and the wf_comment rows. The assertions expect id 9001 to reach task 3001 and id 9002 to reach
 * task 3002. Each plugin is expected to act only on its own event: an event meant for the other
 * plugin, or any other event, must leave the task and the comments unchanged.
 */
package kd.bos.ext.hr.wf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.ext.hr.wf.plugin.activity.ActivityCompleteHandlePlugin;
import kd.bos.ext.hr.wf.plugin.activity.ActivityTransferHandlePlugin;
import kd.bos.stub.Store;

class ActivityTaskPluginTest {

    /**
     * Builds a map from alternating key and value arguments; for example, params("a", 1L, "b", 2)
     * gives {a=1, b=2}. An odd count throws ArrayIndexOutOfBoundsException when it reads the last
     * value, a key that is not a String throws ClassCastException, and a repeated key keeps the
     * later value.
     */
    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        return params;
    }

    @Test
    void transferToUserTransfersTask() {
        Store.load("../example/data/wf-transfer.json");
        OrmLocaleValue opinion = new OrmLocaleValue();
        opinion.put("zh_CN", "Please take over");
        // The event is passed as "Transfer" here and as "transfer" in the next test, so both
        // spellings are expected to work; the opinion's zh_CN text is expected to become the
        // comment message.
        new ActivityTransferHandlePlugin().handleTask(() -> 9001L, "Transfer", params("transferUserId", 1003L, "opinion", opinion));
        assertEquals("1003", Store.find("wf_task", 3001L).getString("participants"));
        DynamicObject comment = Store.rows("wf_comment").get(0);
        assertEquals("transfer", comment.getString("type"));
        assertEquals("Please take over", comment.getString("message"));
    }

    @Test
    void transferWithoutUserUpdatesParticipantsOtherEventsIgnored() {
        Store.load("../example/data/wf-transfer.json");
        // With no transferUserId, the ids under partitionIds are expected to become the task's
        // participants, joined by commas as 1003,1004.
        new ActivityTransferHandlePlugin().handleTask(() -> 9002L, "transfer", params("partitionIds", Arrays.asList(1003L, 1004L)));
        assertEquals("1003,1004", Store.find("wf_task", 3002L).getString("participants"));
        // Neither this call nor the next should change anything, because each plugin gets the
        // other's event or an unrelated one; the checks below find task 3001 still with
        // participant 1002, still active, and with no comment row.
        new ActivityTransferHandlePlugin().handleTask(() -> 9001L, "reject", params("transferUserId", 1004L));
        new ActivityCompleteHandlePlugin().handleTask(() -> 9001L, "transfer", params("transferUserId", 1004L));
        assertEquals("1002", Store.find("wf_task", 3001L).getString("participants"));
        assertEquals("active", Store.find("wf_task", 3001L).getString("status"));
        assertEquals(0, Store.rows("wf_comment").size());
    }

    @Test
    void completeCompletesTaskWithDecisionAndMessage() {
        Store.load("../example/data/wf-complete.json");
        // auditNumber is expected to become the task's decision, and auditMessage to become both
        // the task's message and the comment's message.
        new ActivityCompleteHandlePlugin().handleTask(() -> 9001L, "complete", params("auditNumber", "consent", "auditMessage", "Offer sent"));
        DynamicObject task = Store.find("wf_task", 3001L);
        assertEquals("completed", task.getString("status"));
        assertEquals(1002L, task.getLong("handler"));
        assertEquals("consent", task.getString("decision"));
        assertEquals("Offer sent", task.getString("message"));
        assertEquals("Offer sent", Store.rows("wf_comment").get(0).getString("message"));
    }
}
