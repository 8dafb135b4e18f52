// Stand-in for the platform's design-time control: key and lock from the form metadata, client descriptor, runtime control.
package kd.bos.metadata.form;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.CtlSchemaInfo;
import kd.bos.form.control.Control;

public class ControlAp implements Serializable {
    private static final long serialVersionUID = 1L;
    private String key;
    private String lock;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The page states the control is locked in, e.g. "new,edit". */
    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    /** The client descriptor: id, lock and, for a custom control, its schema. */
    public Map<String, Object> createControl() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", key);
        map.put("lock", lock);
        if (getIsCustom()) {
            map.put("custom", getCustomCtlSchemaInfo());
        }
        return map;
    }

    public Control createRuntimeControl() {
        Control control = new Control();
        control.setKey(key);
        return control;
    }

    protected boolean getIsCustom() {
        return false;
    }

    protected CtlSchemaInfo getCustomCtlSchemaInfo() {
        return null;
    }
}
