// Stand-in for the platform's joined property of a query: a field that stands for a joined entity.
package kd.bos.entity.list;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

public class JoinProperty extends DynamicProperty {
    private MainEntityType dynamicComplexPropertyType;

    public MainEntityType getDynamicComplexPropertyType() {
        return dynamicComplexPropertyType;
    }
}
