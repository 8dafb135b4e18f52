// Stand-in for the platform's data model of a form: its data object and whether it changed.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;

public interface IDataModel {
    DynamicObject getDataEntity();

    EntityType getDataEntityType();

    boolean getDataChanged();

    Object getValue(String key);

    void setValue(String key, Object value);
}
