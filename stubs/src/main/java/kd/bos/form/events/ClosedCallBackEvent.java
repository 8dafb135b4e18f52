// Stand-in for the platform's event of a shown form closing: source controller, action id, returned data, caller's view.
package kd.bos.form.events;

import kd.bos.form.IFormView;

public class ClosedCallBackEvent {
    private final Object source;
    private final String actionId;
    private final Object returnData;
    private IFormView view;

    public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
        this.source = source;
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public Object getSource() {
        return source;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
