// Stand-in for the platform's form view: what a plug-in reads from and shows on its form.
package kd.bos.form;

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

    <T> T getService(Class<T> serviceClass);
}
