// Stand-in for the platform's confirm callback: the callback id and who receives the answer.
package kd.bos.form;

public class ConfirmCallBackListener {
    private String callBackId;
    private final IConfirmCallBack handler;

    public ConfirmCallBackListener(String callBackId, IConfirmCallBack handler) {
        this.callBackId = callBackId;
        this.handler = handler;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public void setCallBackId(String callBackId) {
        this.callBackId = callBackId;
    }

    public IConfirmCallBack getHandler() {
        return handler;
    }
}
