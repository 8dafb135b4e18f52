// Stand-in for a workflow task: a row of the store's "wf_task" entity.
package kd.bos.workflow.engine.task;

import kd.bos.dataentity.entity.DynamicObject;

public class TaskInfo {
    private final DynamicObject row;

    public TaskInfo(DynamicObject row) {
        this.row = row;
    }

    public Long getId() {
        return row.getLong("id");
    }

    public String getName() {
        return row.getString("name");
    }

    @Override
    public String toString() {
        return row.toString();
    }
}
