// Stand-in for the workflow engine's task plug-in: called on a task event (transfer, complete, ...).
package kd.bos.workflow.engine.extitf;

import java.util.Map;

import kd.bos.workflow.api.AgentTask;

public interface ITaskPlugin {
    void handleTask(AgentTask task, String eventName, Map<String, Object> params);
}
