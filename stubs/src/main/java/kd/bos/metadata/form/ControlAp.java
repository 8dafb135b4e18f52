// Stand-in for the platform's designer control: key; its client control map and runtime control.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.CtlSchemaInfo;
import kd.bos.form.control.Control;

public class ControlAp {
    private String key;

    private String lock;

    /** The page states the control is locked in, e.g. "new,edit". */
    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The control sent to the client: its id, and for a custom control its schema info. */
    public Map<String, Object> createControl() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", key);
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
