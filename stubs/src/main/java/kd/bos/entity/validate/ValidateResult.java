// Stand-in for the platform's result of one validator: its key and its messages.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;

public class ValidateResult {
    private final String validatorKey;
    private final List<IOperateInfo> allErrorInfo = new ArrayList<>();

    public ValidateResult(String validatorKey, String message) {
        this.validatorKey = validatorKey;
        allErrorInfo.add(() -> message);
    }

    public String getValidatorKey() {
        return validatorKey;
    }

    public List<IOperateInfo> getAllErrorInfo() {
        return allErrorInfo;
    }
}
