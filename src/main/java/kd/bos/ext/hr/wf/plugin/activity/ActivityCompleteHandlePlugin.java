/*
 * Bridges a completed activity-instance task to the workflow engine. On a "complete" event it
 * finds the hrcs_activityins row whose globaltaskid equals the agent task id. It then takes that
 * row's linked workflow task id and first handler, and completes the workflow task using the
 * decision number and audit message from params. Other events are ignored, and any exception is
 * logged and rethrown.
 */
package kd.bos.ext.hr.wf.plugin.activity;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.engine.extitf.ITaskPlugin;
import kd.bos.workflow.engine.task.TaskInfo;

public class ActivityCompleteHandlePlugin implements ITaskPlugin {
	private static final Log LOGGER = LogFactory.getLog(ActivityCompleteHandlePlugin.class);

	private static final String ENTITY_NAME = "hrcs_activityins";
	private static final String EVENT_NAME_COMPLETE = "complete";
	private static final String WF_TASK_ID = "wfcurtaskid";
	private static final String GLOBAL_TASK_ID = "globaltaskid";
	private static final String COMMA = ",";
	private static final String HANDLERS = "handlers";
	/**
	 * Keys read from the event params map.
	 */
	private static final String DEC_OPTION_NUMBER_KEY = "auditNumber";
	private static final String AUDIT_MESSAGE_KEY = "auditMessage";

	@Override
	public void handleTask(AgentTask agentTask, String eventName, Map<String, Object> params) {
		try {
			LOGGER.info("Got event name:{} and params:{}.", eventName, params);
			if(EVENT_NAME_COMPLETE.equalsIgnoreCase(eventName)){
				// The agent task id is the key that links the event to an activity instance.
				Long globalTaskId = agentTask.getId();

				// Only the workflow task id and handlers fields are loaded; no matching instance
				// means nothing is done.
				DynamicObject activityIns = BusinessDataServiceHelper.loadSingle(ENTITY_NAME, WF_TASK_ID+COMMA+HANDLERS,
						new QFilter[]{new QFilter(GLOBAL_TASK_ID, "=", globalTaskId)});
				LOGGER.info("Got activity instance:{} with global task id:{}.", activityIns, globalTaskId);
				if(null != activityIns){

					DynamicObjectCollection handlers = activityIns.getDynamicObjectCollection(HANDLERS);
					Long wfTaskId = activityIns.getLong(WF_TASK_ID);

					// Only the first handler is used; with no handlers the id passed on is 0.
					Long handlerId = handlers.isEmpty() ? 0 : handlers.get(0).getLong("fbasedataid_id");

					// Both values must be strings or absent, otherwise the cast fails and the
					// exception is rethrown below.
					String decOptionNumber = (String) params.get(DEC_OPTION_NUMBER_KEY);
					String auditMessage = (String) params.get(AUDIT_MESSAGE_KEY);
					LOGGER.info("Complete workflow task:{}, handler:{}, decOptionNumber:{}, auditMessage:{}, params:{}.",
							wfTaskId, handlerId, decOptionNumber, auditMessage, params);

					TaskInfo taskInfo = WorkflowServiceHelper.findTaskById(wfTaskId);
					LOGGER.info("Got taskInfo: {} with wfTaskId:{}.", taskInfo, wfTaskId);
					// The workflow task is completed only if it can still be found by id.
					if(null != taskInfo){
						WorkflowServiceHelper.completeTask(wfTaskId, handlerId, decOptionNumber, auditMessage, params);
					}
					LOGGER.info("Complete workflow task success.");
				}
			}
		}catch (Exception exception){
			LOGGER.error("Got handle task exception.", exception);
			// Rethrowing after logging lets the workflow engine see the failure.
			throw exception;
		}
	}
}
