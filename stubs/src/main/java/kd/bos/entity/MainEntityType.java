// Stand-in for the platform's main entity type: the entity's number and its fields.
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }

    public Map<String, Object> getAllFields() {
        return getFields();
    }
}
