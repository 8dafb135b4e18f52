// Stand-in for the platform's "view" operation: checks rights and the row's lock, then opens the row; a failed check goes to doFailCheckRight.
package kd.bos.form.operate;

import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.MutexValidateResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.list.BillList;
import kd.bos.list.IListView;

public class View extends DefaultDynamicFormOperate {
    protected BillOperationStatus billStatus = BillOperationStatus.VIEW;
    /** The lock's message when the row is locked. */
    protected String lockInfoStr;

    public OperationStatus getOperationStatus() {
        return OperationStatus.VIEW;
    }

    @Override
    public OperationResult invokeOperation() {
        OperationResult result = checkRight();
        JSONObject lock = MutexHelper.getLock(getEntityId(), getPKValue());
        if (lock != null) {
            lockInfoStr = getPKValue() + " is locked by " + lock.getString("userName") + ". ";
            result.getValidateResult().addValidateError(new MutexValidateResult(lockInfoStr,
                    lock.getLongValue("userId") == RequestContext.get().getCurrUserId()));
        }
        if (!result.isSuccess()) {
            doFailCheckRight(result);
            return result;
        }
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(getEntityId());
        parameter.setPkId(getPKValue());
        parameter.setStatus(getOperationStatus());
        getView().showForm(parameter);
        return result;
    }

    /** The first selected row's primary key in a list, else the form's data object's. */
    public Object getPKValue() {
        if (getView() instanceof IListView) {
            BillList list = getView().getControl("billlistap");
            return list.getSelectedRows().isEmpty() ? null : list.getSelectedRows().get(0).getPrimaryKeyValue();
        }
        return getView().getModel().getDataEntity().getPkValue();
    }

    protected void doFailCheckRight(OperationResult result) {
        StringBuilder sb = new StringBuilder();
        for (ValidateResult error : result.getValidateResult().getValidateErrors()) {
            error.getAllErrorInfo().forEach(info -> sb.append(info.getMessage()));
        }
        getView().showErrorNotification(sb.toString());
    }
}
