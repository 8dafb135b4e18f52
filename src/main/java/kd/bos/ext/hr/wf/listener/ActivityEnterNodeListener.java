/*
 * Workflow plugin run when a process enters an activity node. notify passes the execution straight
 * to the inherited notifyActivity, and getLogger gives the base class this class's logger.
 */
package kd.bos.ext.hr.wf.listener;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

/**
 * Description: 工作流进入活动节点时通知活动服务
 *
 */
public class ActivityEnterNodeListener extends AbstractActivityListener implements IWorkflowPlugin {
    private static final Log LOGGER = LogFactory.getLog(ActivityEnterNodeListener.class);

    @Override
    protected Log getLogger() {
        return LOGGER;
    }

    @Override
    public void notify(AgentExecution execution) {
        notifyActivity(execution);
    }
}
