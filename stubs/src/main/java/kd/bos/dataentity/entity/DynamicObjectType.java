// Stand-in for the platform's data entity type: a name and its fields (type text, reference spec or entry type).
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType {
    private final String name;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addField(String field, Object spec) {
        fields.put(field, spec);
    }

    /** Field name to its spec: a type text, a JSON {"ref"}/{"mulref"} object, or the entry's type. */
    public Map<String, ?> getFields() {
        return fields;
    }

    /** The field specs (a main entity type answers getFields with its properties). */
    public Map<String, Object> getFieldSpecs() {
        return fields;
    }
}
