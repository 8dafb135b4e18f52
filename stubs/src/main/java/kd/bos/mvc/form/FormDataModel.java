// Stand-in for the platform's data model of a form: holds the data object and notes changes.
package kd.bos.mvc.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;

public class FormDataModel implements IDataModel {
    private final DynamicObject dataEntity;
    private boolean dataChanged;

    public FormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public EntityType getDataEntityType() {
        return (EntityType) dataEntity.getDataEntityType();
    }

    public boolean getDataChanged() {
        return dataChanged;
    }

    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    /**
     * Unlike the platform's model, this fires no property-changed event to the form's plug-ins.
     */
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
        dataChanged = true;
    }
}
