/*
 * Carries a transfer of an activity-instance task over to its linked workflow task. On a
 * "transfer" event it finds the hrcs_activityins row whose globaltaskid equals the agent task id
 * and reads its wfcurtaskid. With transferUserId in params the task is handed to that single user
 * with an opinion. Without it, the task's participants are replaced by the ids in partitionIds.
 */
package kd.bos.ext.hr.wf.plugin.activity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.engine.extitf.ITaskPlugin;
import kd.bos.workflow.engine.task.TaskInfo;

/**
 * Description: 活动实例任务转办处理
 *
 */
public class ActivityTransferHandlePlugin implements ITaskPlugin {
	private static final Log LOGGER = LogFactory.getLog(ActivityTransferHandlePlugin.class);

	private static final String ENTITY_NAME = "hrcs_activityins";
	private static final String EVENT_NAME_TRANSFER = "transfer";
	private static final String WF_TASK_ID = "wfcurtaskid";
	private static final String GLOBAL_TASK_ID = "globaltaskid";
	private static final String COMMA = ",";
	private static final String NEW_HANDLER_KEY = "transferUserId";
	private static final String OPINION_KEY = "opinion";

	@Override
	public void handleTask(AgentTask agentTask, String eventName, Map<String, Object> params) {
		LOGGER.info("Got event name:{} and params:{}.", eventName, params);
		try{
			if(EVENT_NAME_TRANSFER.equalsIgnoreCase(eventName)){
				Long globalTaskId = agentTask.getId();

				// A read-only query is enough here, since only the workflow task id is needed.
				DynamicObject activityIns = QueryServiceHelper.queryOne(ENTITY_NAME, WF_TASK_ID,
						new QFilter[]{new QFilter(GLOBAL_TASK_ID, "=", globalTaskId)});
				LOGGER.info("Got activity instance:{} with global task id:{}.", activityIns, globalTaskId);
				if(null != activityIns) {
					Long wfTaskId = activityIns.getLong(WF_TASK_ID);

					if (params.containsKey(NEW_HANDLER_KEY)) {
						// The value must be a boxed Long for this unboxing cast to succeed.
						long handlerId = (long) params.get(NEW_HANDLER_KEY);

						Object opinion = params.get(OPINION_KEY);
						// "-" stays the opinion when none is given or it is neither a LocaleString
						// nor an OrmLocaleValue.
						LocaleString transferOpinion = new LocaleString("-");
						if (opinion instanceof LocaleString) {
							transferOpinion = (LocaleString) params.get(OPINION_KEY);
						} else if (opinion instanceof OrmLocaleValue) {
							// An OrmLocaleValue is converted into a LocaleString via fromMap.
							transferOpinion = LocaleString.fromMap((OrmLocaleValue) opinion);
						} else {
							LOGGER.info("Can not got opinion from {}.", opinion);
						}

						TaskInfo taskInfo = WorkflowServiceHelper.findTaskById(wfTaskId);
						LOGGER.info("Got taskInfo: {} with wfTaskId:{}.", taskInfo, wfTaskId);
						// The transfer is only made when the workflow task still exists.
						if (null != taskInfo) {
							WorkflowServiceHelper.taskTransfer(wfTaskId, handlerId,
									transferOpinion, Boolean.TRUE);
						}
					}else{
						// The cast is unchecked, so elements are assumed to be Long user ids.
						List<Long> destHandlerIdList = (List<Long>) params.get("partitionIds");

						TaskInfo taskInfo = WorkflowServiceHelper.findTaskById(wfTaskId);
						LOGGER.info("Got taskInfo: {} with wfTaskId:{}.", taskInfo, wfTaskId);
						if (null != taskInfo) {
							WorkflowServiceHelper.updateTaskInfoAndParticipant(WorkflowServiceHelper.findTaskById(wfTaskId),
									destHandlerIdList);
						}
					}
				}
			}
		}catch (Exception exception){
			LOGGER.info("Got exception.", exception);
			// The exception is logged at info level and rethrown, so the caller still sees the
			// failure.
			throw exception;
		}
	}
}
