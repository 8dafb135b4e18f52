// Stand-in for the platform's operation parameter.
package kd.bos.metadata.entity.operation;

public class OperationParameter {
}
