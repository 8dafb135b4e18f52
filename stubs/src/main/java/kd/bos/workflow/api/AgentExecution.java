// Stand-in for the workflow engine's view of a running process at a node: bill, node, variables, task and approvers.
package kd.bos.workflow.api;

import java.util.List;

public interface AgentExecution {
    String getBusinessKey();

    String getEntityNumber();

    WorkflowElement getCurrentFlowElement();

    Long getStartUserId();

    Object getVariable(String name);

    Long getProcessDefinitionId();

    Long getCurrentTaskId();

    Long getProcessInstanceId();

    List<Long> getCurrentApprover();
}
