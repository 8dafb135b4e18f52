/*
 * Base for design-time rule-engine controls. A subclass supplies the runtime RuleControl through
 * getControl, and this class copies its own designer properties onto it. The scene and policy
 * factories both start from getRuleControl. They then add the business app and scene, parsed from
 * a JSON string, and for policies also the policy id and the paramChange flag. The four properties
 * are serialized and exposed to scripts through the annotated getters.
 */
package kd.bos.ext.hr.ruleengine;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.CtlSchemaInfo;
import kd.bos.ext.hr.ruleengine.controls.ResultControl;
import kd.bos.ext.hr.ruleengine.controls.RuleControl;
import kd.bos.metadata.form.ControlAp;
import kd.bos.script.annotations.KSMethod;

public abstract class RuleAp extends ControlAp {
    private static final long serialVersionUID = 7609463227854060181L;

    /**
     * These defaults hold when the designer sets nothing: buttons shown, one default row, delete
     * not limited to a single row, parameter change allowed.
     */
    protected Boolean hideButton = Boolean.FALSE;
    protected Integer defaultRows = 1;
    protected Boolean showDeleteOnlyOneRow = Boolean.FALSE;
    protected Boolean paramChange = Boolean.TRUE;

    protected abstract RuleControl getControl();

    @Override
    public Map<String, Object> createControl() {
        return super.createControl();
    }

    /**
     * 获取规则控件运行时对象基类对象
     */
    protected RuleControl getRuleControl() {
        // Each call asks getControl afresh, always sets containTarget to true, and copies the lock
        // from ControlAp along with the row and button settings; the callers add scene or policy
        // data afterwards.
        RuleControl ruleControl = getControl();
        ruleControl.setContainTarget(Boolean.TRUE);
        ruleControl.setHideButton(hideButton);
        ruleControl.setLock(getLock());
        ruleControl.setDefaultRows(defaultRows);
        ruleControl.setShowDeleteOnlyOneRow(showDeleteOnlyOneRow);
        return ruleControl;
    }

    /**
     * 根据场景获取规则控件实例
     */
    protected RuleControl createRuntimeControlByScene(String scene) {
        RuleControl ruleControl = getRuleControl();
        // An empty or null scene leaves business app and scene unset; otherwise
        // {"bizappid":"a1","sceneid":"s9"} gives setBizApp("a1") and setSceneNoParam("s9"), and a
        // missing key passes null.
        if (StringUtils.isNotEmpty(scene)) {
            Map<String, String> sceneMap = SerializationUtils.fromJsonString(scene, Map.class);
            ruleControl.setBizApp(sceneMap.get("bizappid"));
            ruleControl.setSceneNoParam(sceneMap.get("sceneid"));
        }
        return ruleControl;
    }

    /**
     * 获取结果策略控件实例
     */
    protected ResultControl createRuntimeControlByPolicy(String policy) {
        // getControl of the subclass must return a ResultControl here, or this cast throws
        // ClassCastException.
        ResultControl ruleControl = (ResultControl) getRuleControl();
        if (StringUtils.isNotEmpty(policy)) {
            Map<String, String> policyMap = SerializationUtils.fromJsonString(policy, Map.class);
            ruleControl.setBizApp(policyMap.get("bizappid"));
            ruleControl.setSceneNoParam(policyMap.get("sceneid"));
            ruleControl.setPolicy(policyMap.get("policyid"));
        }
        // Applied even when policy is empty, so the flag reaches the control on every path through
        // this method.
        ruleControl.setParamChange(paramChange);
        return ruleControl;
    }

    protected boolean getIsCustom() {
        return true;
    }

    /**
     * The module is fixed to hr; subclasses choose the schema id and its display name.
     */
    protected CtlSchemaInfo getCustomCtlSchemaInfo(String schemaId, String schemaName) {
        CtlSchemaInfo schemaInfo = new CtlSchemaInfo();
        schemaInfo.setIsvId("kingdee");
        schemaInfo.setModuleId("hr");
        schemaInfo.setSchemaId(schemaId);
        schemaInfo.setSchemaName(schemaName);
        return schemaInfo;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "hideButton")
    public Boolean getHideButton() {
        return hideButton;
    }

    public void setHideButton(Boolean hideButton) {
        this.hideButton = hideButton;
    }

    /**
     * Serialized under the name hrDefaultRows, not defaultRows, so stored metadata must use that
     * key.
     */
    @KSMethod
    @SimplePropertyAttribute(name = "hrDefaultRows")
    public Integer getDefaultRows() {
        return defaultRows;
    }

    public void setDefaultRows(Integer defaultRows) {
        this.defaultRows = defaultRows;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "showDeleteOnlyOneRow")
    public Boolean getShowDeleteOnlyOneRow() {
        return showDeleteOnlyOneRow;
    }

    public void setShowDeleteOnlyOneRow(Boolean showDeleteOnlyOneRow) {
        this.showDeleteOnlyOneRow = showDeleteOnlyOneRow;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "paramChange")
    public Boolean getParamChange() {
        return paramChange;
    }

    public void setParamChange(Boolean paramChange) {
        this.paramChange = paramChange;
    }
}
