// Stand-in for the platform's field property: a column with feature bits, must-input and compare-type settings.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class FieldProp extends DynamicSimpleProperty implements IFieldHandle, ICompareTypeConfig {
    private boolean sysField;
    private boolean mustInput;
    private boolean groupControl;
    private long features;
    private String compareTypeConfig;

    /** The control its filter uses: "text" here, "enum" for choice lists. */
    public String getFilterControlType() {
        return "text";
    }

    public boolean isSysField() {
        return sysField;
    }

    public void setSysField(boolean sysField) {
        this.sysField = sysField;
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

    public long getFeatures() {
        return features;
    }

    public void setFeatures(long features) {
        this.features = features;
    }

    public String getCompareTypeConfig() {
        return compareTypeConfig;
    }

    public void setCompareTypeConfig(String compareTypeConfig) {
        this.compareTypeConfig = compareTypeConfig;
    }
}
