// Stand-in for the platform's form view: what a plug-in reads from and shows on its form.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    void showForm(FormShowParameter parameter);

    IPageCache getPageCache();

    String getPageId();

    String getEntityId();

    <T extends Control> T getControl(String key);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showMessage(String message);

    void updateView();

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, Object confirmType,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue);

    OperationResult invokeOperation(String operateKey);

    IDataModel getModel();

    <T> T getService(Class<T> type);
}
