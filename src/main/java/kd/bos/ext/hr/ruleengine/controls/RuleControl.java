package kd.bos.ext.hr.ruleengine.controls;

import java.util.Map;

import com.google.common.collect.Maps;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.form.BindingContext;
import kd.bos.form.control.Control;

/**
 * Runtime rule-editor control. It holds the designer settings copied by RuleAp, the business app and
 * scene, and the value the client editor posts (rule JSON). On binding it sends its settings to the
 * client editor once as init data; the parameter F7 comes from IRule.
 */
@DataEntityTypeAttribute(name = "kd.bos.ext.hr.ruleengine.controls.RuleControl")
public class RuleControl extends Control implements IRule {

    protected Boolean containTarget = Boolean.FALSE;

    protected Boolean hideButton = Boolean.FALSE;

    /**
     * Page states the designer locks the control in, e.g. "new,edit".
     */
    protected String lock;

    protected Integer defaultRows = 1;

    protected Boolean showDeleteOnlyOneRow = Boolean.FALSE;

    protected String bizApp;

    protected String scene;

    protected Boolean inited = Boolean.FALSE;

    protected String value;

    @Override
    public void bindData(BindingContext bindingContext) {
        updateControlDataOnInit(getInitData());
        setInited(Boolean.TRUE);
    }

    /**
     * The settings the client editor starts from.
     */
    protected Map<String, Object> getInitData() {
        Map<String, Object> data = Maps.newHashMapWithExpectedSize(16);
        data.put("initing", "true");
        data.put("containTarget", containTarget);
        data.put("hideButton", hideButton);
        data.put("defaultRows", defaultRows);
        data.put("showDeleteOnlyOneRow", showDeleteOnlyOneRow);
        data.put("lock", lock);
        data.put("bizApp", bizApp);
        data.put("sceneId", scene);
        data.put("value", value);
        return data;
    }

    /**
     * Sends the init data to the client control.
     */
    protected void updateControlDataOnInit(Map<String, Object> data) {
        clientViewProxy.setEntryProperty(getKey(), "data", data);
    }

    public void setInited(Boolean inited) {
        this.inited = inited;
    }

    public void setContainTarget(Boolean containTarget) {
        this.containTarget = containTarget;
    }

    public Boolean getHideButton() {
        return hideButton;
    }

    public void setHideButton(Boolean hideButton) {
        this.hideButton = hideButton;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public void setDefaultRows(Integer defaultRows) {
        this.defaultRows = defaultRows;
    }

    public Boolean getShowDeleteOnlyOneRow() {
        return showDeleteOnlyOneRow;
    }

    public void setShowDeleteOnlyOneRow(Boolean showDeleteOnlyOneRow) {
        this.showDeleteOnlyOneRow = showDeleteOnlyOneRow;
    }

    public void setBizApp(String bizApp) {
        this.bizApp = bizApp;
    }

    /**
     * Sets the scene id alone; its parameters are read when the client asks for them.
     */
    public void setSceneNoParam(String scene) {
        this.scene = scene;
    }

    public String getValue() {
        return value;
    }

    /**
     * The rule JSON the client editor posts.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Empties the value; the client editor drops its rows.
     */
    @Override
    public void clear() {
        value = null;
        clientViewProxy.setEntryProperty(getKey(), "clear", Boolean.TRUE);
    }

    /**
     * Empties the value and forgets the business app and scene, so the next binding starts afresh.
     */
    @Override
    public void clearAll() {
        clear();
        bizApp = null;
        scene = null;
        inited = Boolean.FALSE;
    }
}
