// Stand-in for the platform's list export operation base: template type, blank template, confirm and close callbacks.
package kd.bos.form.operate.listop;

import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.DefaultDynamicFormOperate;

public class ExportList extends DefaultDynamicFormOperate implements ICloseCallBack, IConfirmCallBack {

    protected String getTemplateType() {
        return "EXPT";
    }

    /** Export by the list's own columns: no stored template. */
    protected long getBlankTemplateId() {
        return 0L;
    }

    public void closedCallBack(ClosedCallBackEvent event) {
    }
}
