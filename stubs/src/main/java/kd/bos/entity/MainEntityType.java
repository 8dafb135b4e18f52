// Stand-in for the platform's main entity type: the entity's number and its fields.
package kd.bos.entity;

import java.util.Map;

public class MainEntityType extends EntityType {

    public MainEntityType(String name) {
        super(name);
    }

    public Map<String, Object> getAllFields() {
        return getFields();
    }
}
