// Stand-in for the platform's form view: holds what it is given and records what a plug-in shows, in "shown".
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;

public class FormView implements IFormView {
    /** What the plug-in showed, one line each ("showForm ...", "tip ...", "error ...", "message ..."). */
    public final List<String> shown = new ArrayList<>();
    public final Map<String, Control> controls = new HashMap<>();
    /** The last form shown. */
    public FormShowParameter lastShown;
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
}
