// Stand-in for the platform's custom operation parameter: a JSON text.
package kd.bos.metadata.entity.operation;

public class CustOperationParameter extends OperationParameter {
    private String parameter;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
