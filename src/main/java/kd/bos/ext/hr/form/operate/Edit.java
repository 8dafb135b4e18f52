/*
 * Edit operation for HR forms that turns a failed permission or lock check into a prompt. The
 * constructor and getOperationStatus fix the operation to edit. doFailCheckRight gathers every
 * validation error message. When lock information is present and the request did not come from a
 * message callback, it asks the user to confirm; if the only error is a reentrant data mutex, it
 * uses a separate callback that carries the operation key, entity id and primary key. Otherwise it
 * shows an error notification. On a Yes in a list view, confirmCallBack either runs the view
 * operation or clears the lock and reruns the stored operation.
 */
package kd.bos.ext.hr.form.operate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.MutexValidateResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.operate.View;
import kd.bos.list.IListView;

public class Edit extends View implements IConfirmCallBack {

    /**
     * Callback ids that let confirmCallBack tell the plain lock prompt from the reentrant-lock
     * prompt.
     */
    private static final String ACT_ID_LOCKED_CONFIRM = "lockedConfirm";
    private static final String ACT_ID_REENTRANT_CONFIRM = "reentrantConfirm";
    /**
     * JSON keys for the custom value stored with the reentrant prompt and read back in
     * confirmCallBack.
     */
    private static final String CALL_BACK_VALUE_OPERATION_KEY ="operateKey";
    private static final String CALL_BACK_VALUE_ENTITY_ID = "entityId";
    private static final String CALL_BACK_VALUE_PK_VALUE = "pkvalue";

    public Edit() {
        this.billStatus = BillOperationStatus.EDIT;
    }

    public OperationStatus getOperationStatus() {
        return OperationStatus.EDIT;
    }

    protected void doFailCheckRight(OperationResult result) {
        // A request whose sourceName is MessageCallBackType skips the confirm path and only gets
        // the error notification.
        if(StringUtils.isNotBlank(lockInfoStr) && !"MessageCallBackType".equals(this.getParameter().get("sourceName"))) {
            List<ValidateResult> errList = result.getValidateResult().getValidateErrors();
            StringBuilder sb = new StringBuilder();


            // Messages are appended with no separator, so several errors are shown as one
            // continuous text.
            for (ValidateResult errResult : errList) {
                for (IOperateInfo errInfo : errResult.getAllErrorInfo()) {
                    sb.append(errInfo.getMessage());
                }
            }

            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(ACT_ID_LOCKED_CONFIRM,this);
            // The reentrant prompt is used only when exactly one error exists, its validator key
            // is dataMutex and the mutex result allows reentry; two errors, even two mutex errors,
            // fall through to the generic confirm.
            if(errList.size() == 1 && "dataMutex".equals(errList.get(0).getValidatorKey())
                    && errList.get(0) instanceof MutexValidateResult
                    && ((MutexValidateResult) errList.get(0)).isEnableReentrant()){
                confirmCallBacks.setCallBackId(ACT_ID_REENTRANT_CONFIRM);
                //弹出确认框供用户选择
                Map<String, String> callbackValue = new HashMap<>();
                callbackValue.put(CALL_BACK_VALUE_OPERATION_KEY, this.getOperateKey());
                callbackValue.put(CALL_BACK_VALUE_ENTITY_ID, this.getEntityId());
                // The primary key is stored in string form, so confirmCallBack gets it back from
                // the JSON as a string.
                callbackValue.put(CALL_BACK_VALUE_PK_VALUE, String.valueOf(this.getPKValue()));
                this.getView().showConfirm(ResManager.loadKDString("检测到页面被该账号在其它会话中锁定 \r\n是否将其登出？","Edit_0","bos-ext-hr",new Object[0]), null,MessageBoxOptions.OKCancel, null, confirmCallBacks, null, SerializationUtils.toJsonString(callbackValue));
                // Returning here skips the generic confirm, so only the reentrant prompt appears.
                return;
            }
            this.getView().showConfirm(sb.toString(), MessageBoxOptions.OKCancel, confirmCallBacks);
        }else{
            List<ValidateResult> errList = result.getValidateResult().getValidateErrors();
            StringBuilder sb = new StringBuilder();
            for (ValidateResult errResult : errList) {
                for (IOperateInfo errInfo : errResult.getAllErrorInfo()) {
                    sb.append(errInfo.getMessage());
                }
            }
            this.getView().showErrorNotification(sb.toString());
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Both branches act only on a Yes result in a list view, and the lock id is compared
        // case-insensitively while the reentrant id is compared exactly; any other result or view
        // type does nothing.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes
            && ACT_ID_LOCKED_CONFIRM.equalsIgnoreCase(callBackId) && getView() instanceof IListView) {
            this.getView().invokeOperation("view");
        }else if(messageBoxClosedEvent.getResult() == MessageBoxResult.Yes
            && ACT_ID_REENTRANT_CONFIRM.equals(callBackId) && getView() instanceof IListView){
            String callbackValue = messageBoxClosedEvent.getCustomVaule();
            // Without the stored custom value, a reentrant answer falls back to the view
            // operation.
            if(StringUtils.isEmpty(callbackValue)) {
                this.getView().invokeOperation("view");
                return;
            }
            // Reads back the three values written in doFailCheckRight before the lock is cleared.
            Map<String, Object> map = (Map<String, Object>)SerializationUtils.fromJsonString(callbackValue, Map.class);
            String operationKey = map.get(CALL_BACK_VALUE_OPERATION_KEY).toString();
            String entityId = map.get(CALL_BACK_VALUE_ENTITY_ID).toString();
            Object pkValue = map.get(CALL_BACK_VALUE_PK_VALUE);
            // The lock for this entity, key and operation is cleared through MutexHelper before
            // the stored operation is invoked again, so the retry does not meet the same mutex
            // error.
            MutexHelper.clearErrLockByWebSocket(entityId, pkValue, operationKey);
            this.getView().invokeOperation(operationKey);

        }
    }
}
