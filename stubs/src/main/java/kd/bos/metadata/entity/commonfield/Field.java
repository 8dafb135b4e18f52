// Stand-in for the platform's designer field: settings, and the editor, server editor, runtime property it builds.
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;

public class Field<T> extends EntityItem<T> {
    /** The build errors, one line each ("level prop: message"). */
    public final List<String> buildErrors = new ArrayList<>();
    protected EntityMetadata entityMetadata;
    private LocaleString name;
    private String fieldName;
    private FieldFeatures features = new FieldFeatures();
    private boolean mustInput;
    private boolean groupControl;
    private String compareTypeConfig;

    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public FieldFeatures getFeatures() {
        return features;
    }

    public void setFeatures(FieldFeatures features) {
        this.features = features;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isGroupControl() {
        return groupControl;
    }

    public void setGroupControl(boolean groupControl) {
        this.groupControl = groupControl;
    }

    public String getCompareTypeConfig() {
        return compareTypeConfig;
    }

    public void setCompareTypeConfig(String compareTypeConfig) {
        this.compareTypeConfig = compareTypeConfig;
    }

    /** The editor sent to the client. */
    public Map<String, Object> createEditor() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", getKey());
        return map;
    }

    /** What the platform does to build the field's runtime property. */
    public T buildDynamicProperty() {
        T prop = createDynamicProperty();
        setDynamicProperty(prop);
        return prop;
    }

    /** What the platform does to build the field's server editor. */
    public FieldEdit buildServerEditor() {
        FieldEdit editor = createServerEditor();
        setServerEditorProperties(editor);
        return editor;
    }

    /**
     * Returns null here, so buildDynamicProperty yields null and setDynamicProperty does nothing,
     * whereas the platform's fields create and fill a runtime property in these steps.
     */
    protected T createDynamicProperty() {
        return null;
    }

    protected void setDynamicProperty(T prop) {
    }

    protected FieldEdit createServerEditor() {
        return new FieldEdit();
    }

    protected void setServerEditorProperties(FieldEdit editor) {
        editor.setFieldKey(getKey());
    }

    public int getFieldDBType() {
        return 0;
    }

    protected void addBuildError(int level, String prop, String msg) {
        buildErrors.add(level + " " + prop + ": " + msg);
    }
}
