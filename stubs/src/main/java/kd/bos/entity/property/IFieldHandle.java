// Stand-in for the platform's field-property handle: sys-field flag, feature bits, group control.
package kd.bos.entity.property;

public interface IFieldHandle {
    boolean isSysField();

    void setFeatures(long features);

    void setGroupControl(boolean groupControl);
}
