// Stand-in for a node's custom parameter in the process model: id and whether it is built in.
package kd.bos.workflow.bpmn.model;

public class CustomParam {
    private String id;
    private boolean builtIn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public void setBuiltIn(boolean builtIn) {
        this.builtIn = builtIn;
    }
}
