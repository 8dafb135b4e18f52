// Stand-in for the platform's result of an operation: validate errors and the primary keys that succeeded.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private final ValidateResultCollection validateResult = new ValidateResultCollection();
    private List<Object> successPkIds = new ArrayList<>();

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = successPkIds;
    }

    public boolean isSuccess() {
        return validateResult.getValidateErrors().isEmpty();
    }
}
