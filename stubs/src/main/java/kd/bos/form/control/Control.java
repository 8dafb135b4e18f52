// Stand-in for the platform's form control: its key, its form view and the channel to its client control.
package kd.bos.form.control;

import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

public class Control {
    protected IClientViewProxy clientViewProxy;
    private String key;
    private IFormView view;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void setClientViewProxy(IClientViewProxy clientViewProxy) {
        this.clientViewProxy = clientViewProxy;
    }

    public void bindData(BindingContext bindingContext) {
    }
}
