// Stand-in for the task the workflow engine hands to a task plug-in: its (global) id.
package kd.bos.workflow.api;

public interface AgentTask {
    Long getId();
}
