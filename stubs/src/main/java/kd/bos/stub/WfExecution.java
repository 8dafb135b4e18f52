// Stand-in for the workflow engine's execution at a node, read from JSON (the AgentExecution getters' names, "nodeId", "variables").
package kd.bos.stub;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.WorkflowElement;
import kd.bos.workflow.bpmn.model.CustomParam;

public class WfExecution implements AgentExecution {
    private final JSONObject json;

    public WfExecution(JSONObject json) {
        this.json = json;
    }

    public String getBusinessKey() {
        return json.getString("businessKey");
    }

    public String getEntityNumber() {
        return json.getString("entityNumber");
    }

    public WorkflowElement getCurrentFlowElement() {
        List<CustomParam> customParams = json.getJSONArray("customParams").toJavaList(CustomParam.class);
        return new WorkflowElement() {
            public String getId() {
                return json.getString("nodeId");
            }

            // Only "customParams" is answered here, and any other property name gives null,
            // whereas the engine's flow element also carries its other properties.
            public Object getPropertyValue(String name) {
                return "customParams".equals(name) ? customParams : null;
            }
        };
    }

    public Long getStartUserId() {
        return json.getLong("startUserId");
    }

    public Object getVariable(String name) {
        return json.getJSONObject("variables").get(name);
    }

    public Long getProcessDefinitionId() {
        return json.getLong("processDefinitionId");
    }

    public Long getCurrentTaskId() {
        return json.getLong("currentTaskId");
    }

    public Long getProcessInstanceId() {
        return json.getLong("processInstanceId");
    }

    public List<Long> getCurrentApprover() {
        return json.getJSONArray("currentApprover").toJavaList(Long.class);
    }
}
