// Stand-in for a workflow comment: a row of the store's "wf_comment" entity, added by WorkflowServiceHelper.addComment.
package kd.bos.workflow.engine.task;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.stub.Store;

public class Comment extends DynamicObject {

    public Comment() {
        super(Store.TYPES.containsKey("wf_comment") ? Store.type("wf_comment") : new DynamicObjectType("wf_comment"));
    }

    public void setTaskId(Long taskId) {
        set("taskid", taskId);
    }

    public void setType(String type) {
        set("type", type);
    }

    public void setTime(Date time) {
        set("time", time);
    }

    public void setResultName(ILocaleString resultName) {
        set("resultname", resultName);
    }

    public void setActivityName(String activityName) {
        set("activityname", activityName);
    }
}
