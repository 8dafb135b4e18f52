// Stand-in for the platform's form view: holds what it is given and records what a plug-in shows, in "shown".
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;

public class FormView implements IFormView {
    /** What the plug-in showed, one line each ("showForm ...", "tip ...", "error ...", "message ..."). */
    public final List<String> shown = new ArrayList<>();
    public final Map<String, Control> controls = new HashMap<>();
    /** Services of the view by type (e.g. the plug-in proxy), as the host registers them. */
    public final Map<Class<?>, Object> services = new HashMap<>();
    /** The last form shown, the last confirm's listener and custom value: what the host answers. */
    public FormShowParameter lastShown;
    private ConfirmCallBackListener confirmListener;
    private String confirmCustomValue;
    private IDataModel model;
    /** The channel to the client that getService(IClientViewProxy.class) hands out. */
    public final ClientViewProxy clientViewProxy = new ClientViewProxy();
    private final FormShowParameter formShowParameter;
    private final Map<String, String> cache = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        public String get(String key) { return cache.get(key); }
        public void put(String key, String value) { cache.put(key, value); }
        public void put(Map<String, String> values) { cache.putAll(values); }
        public void remove(String key) { cache.remove(key); }
        public Map<String, String> getAll() { return cache; }
    };

    public FormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void showForm(FormShowParameter parameter) {
        lastShown = parameter;
        shown.add("showForm " + parameter.getFormId() + " " + parameter.getOpenStyle().getShowType()
                + " " + JSON.toJSONString(parameter.getCustomParams()) + parameter.describe());
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public String getPageId() {
        return formShowParameter.getPageId();
    }

    public String getEntityId() {
        return formShowParameter.getFormId();
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    public void showErrorNotification(String message) {
        shown.add("error " + message);
    }

    public void showTipNotification(String message) {
        shown.add("tip " + message);
    }

    public void showMessage(String message) {
        shown.add("message " + message);
    }

    public void updateView() {
        shown.add("updateView");
    }

    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, null, listener, null, null);
    }

    public void showConfirm(String message, String detail, MessageBoxOptions options, Object confirmType,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue) {
        confirmListener = listener;
        confirmCustomValue = customValue;
        shown.add("confirm " + options + " " + listener.getCallBackId() + " " + message
                + (customValue == null ? "" : " customValue=" + customValue));
    }

    /** The user answers the last confirm: its listener receives the answer with the confirm's custom value. */
    public void answerConfirm(MessageBoxResult result) {
        confirmListener.getHandler().confirmCallBack(
                new MessageBoxClosedEvent(this, confirmListener.getCallBackId(), result, confirmCustomValue));
    }

    /**
     * The last shown form closes with the data it returns: its close callback goes to the plug-in given, or to a new
     * instance of the class named; the event's source is this view's controller.
     */
    public void closeForm(Object returnData) throws ReflectiveOperationException {
        CloseCallBack callBack = lastShown.getCloseCallBack();
        if (callBack == null) {
            return;
        }
        Object target = callBack.getPlugin() != null ? callBack.getPlugin()
                : Class.forName(callBack.getClassName()).getDeclaredConstructor().newInstance();
        ClosedCallBackEvent event = new ClosedCallBackEvent(controller(), callBack.getActionId(), returnData);
        event.setView(this);
        ((ICloseCallBack) target).closedCallBack(event);
    }

    protected FormController controller() {
        return new FormController(this);
    }

    public OperationResult invokeOperation(String operateKey) {
        shown.add("invokeOperation " + operateKey);
        return new OperationResult();
    }

    public IDataModel getModel() {
        return model;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    public <T> T getService(Class<T> type) {
        return type.isInstance(clientViewProxy) ? type.cast(clientViewProxy) : type.cast(services.get(type));
    }
}
