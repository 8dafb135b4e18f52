// Stand-in for a node of the process model: its id and its designer properties (e.g. "customParams").
package kd.bos.workflow.api;

public interface WorkflowElement {
    String getId();

    Object getPropertyValue(String name);
}
