// Stand-in for the platform's ORM helpers: the data entity type of a class.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class OrmUtils {

    public static DynamicObjectType getDataEntityType(Class<?> cls) {
        return new DynamicObjectType(cls.getSimpleName());
    }
}
