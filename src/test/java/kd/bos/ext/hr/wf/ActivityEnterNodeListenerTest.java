/*
 * Drives ActivityEnterNodeListener.notify with executions read from one JSON fixture, then checks
 * what the store holds afterwards: activity instance rows in hrcs_activityins, status, handler and
 * decision on wf_task rows, and comment rows in wf_comment. The fixture is reloaded through
 * Store.load before each test, and the JSON it returns is kept so that enter(n) can wrap the n-th
 * entry of its executions array in a WfExecution. Refused executions are checked by their exact
 * KDBizException message and then by confirming that the rows involved did not change.
 */
package kd.bos.ext.hr.wf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.wf.listener.ActivityEnterNodeListener;
import kd.bos.stub.Store;
import kd.bos.stub.WfExecution;

class ActivityEnterNodeListenerTest {
    private JSONObject input;

    @BeforeEach
    void load() {
        input = Store.load("../example/data/wf-enter.json");
    }

    private void enter(int execution) {
        new ActivityEnterNodeListener().notify(new WfExecution(input.getJSONArray("executions").getJSONObject(execution)));
    }

    @Test
    void flowParamTwoCompletesTaskAndAddsComment() {
        enter(0);
        DynamicObject ins = Store.rows("hrcs_activityins").get(0);
        // The new instance records activity 11 and points wfcurtaskid at task 3001, the same task
        // that is read back below as completed.
        assertEquals(11L, ins.getLong("activity"));
        assertEquals(3001L, ins.getLong("wfcurtaskid"));
        DynamicObject task = Store.find("wf_task", 3001L);
        assertEquals("completed", task.getString("status"));
        assertEquals(1001L, task.getLong("handler"));
        assertEquals("consent", task.getString("decision"));
        DynamicObject comment = Store.rows("wf_comment").get(0);
        assertEquals(1, Store.rows("wf_comment").size());
        assertEquals("comment", comment.getString("type"));
        assertEquals("处理中", comment.getString("resultname"));
        assertEquals("Send offer", comment.getString("activityname"));
    }

    @Test
    void flowParamOneStopsOtherIsRefused() {
        enter(1);
        assertEquals(1, Store.rows("hrcs_activityins").size());
        assertEquals("active", Store.find("wf_task", 3002L).getString("status"));
        assertEquals(0, Store.rows("wf_comment").size());
        // Entry 2 is refused with this exact message, and its task 3003 must still be active
        // afterwards, so a refusal leaves the task as it was.
        assertEquals("方案字符串解析错误：3", assertThrows(KDBizException.class, () -> enter(2)).getMessage());
        assertEquals("active", Store.find("wf_task", 3003L).getString("status"));
    }

    @Test
    void stoppedActivityIsSkippedBadSchemeIsRefused() {
        // Entry 3 is expected to create no activity instance at all.
        enter(3);
        assertEquals(0, Store.rows("hrcs_activityins").size());
        // Entry 4 is refused with a message that quotes the scheme text SCH-ONBOARD, and the count
        // check after it shows that the refused call added no instance.
        assertEquals("方案字符串解析错误：SCH-ONBOARD", assertThrows(KDBizException.class, () -> enter(4)).getMessage());
        assertEquals(0, Store.rows("hrcs_activityins").size());
    }
}
