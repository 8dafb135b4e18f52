// Stand-in for the platform's base-data reference property: referenced entity, display/search props, its reference type.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.stub.Store;

public class BasedataProp extends FieldProp {
    private String baseEntityId;
    private String displayProp;
    private String editSearchProp;
    private IDataEntityType complexType;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getEditSearchProp() {
        return editSearchProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    /**
     * The reference type. Built on first use as the platform does when it loads the entity: a reference type
     * of the base entity, holding the stored entity's properties when the store knows it, else empty.
     */
    public IDataEntityType getComplexType() {
        if (complexType == null && baseEntityId != null) {
            RefEntityType ref = new RefEntityType(baseEntityId);
            if (Store.TYPES.containsKey(baseEntityId)) {
                addProperty(ref, Store.type(baseEntityId));
                ref.setNameProperty(getNameKey(null, displayProp));
                ref.setNumberProperty(getNumberKey(null, displayProp));
            }
            setComplexType(ref);
        }
        return complexType;
    }

    public void setComplexType(IDataEntityType complexType) {
        this.complexType = complexType;
    }

    /** Adds every property of the source type to the parent type. */
    public void addProperty(IDataEntityType parent, IDataEntityType source) {
        for (IDataEntityProperty p : source.getProperties()) {
            addProperty(parent, (DynamicProperty) p);
        }
    }

    public void addProperty(IDataEntityType parent, DynamicProperty property) {
        parent.getProperties().add(property);
    }

    /** The name key: the display prop if set, else the type's name property, else "name". */
    public String getNameKey(BasedataEntityType type, String displayProp) {
        if (StringUtils.isNotBlank(displayProp)) {
            return displayProp;
        }
        return type != null && StringUtils.isNotBlank(type.getNameProperty()) ? type.getNameProperty() : "name";
    }

    /** The number key: the type's number property, else "number". */
    public String getNumberKey(BasedataEntityType type, String displayProp) {
        return type != null && StringUtils.isNotBlank(type.getNumberProperty()) ? type.getNumberProperty() : "number";
    }

    /** The text shown for a referenced object: its display prop (or name). */
    public String getDisplayValue(Object basedataObj) {
        return basedataObj == null ? null
                : ((DynamicObject) basedataObj).getString(StringUtils.isBlank(displayProp) ? "name" : displayProp);
    }

    /** Whether the other property references the same base entity. */
    public boolean isFromSampleMaster(IDataEntityProperty other) {
        return other instanceof BasedataProp && StringUtils.equals(baseEntityId, ((BasedataProp) other).baseEntityId);
    }
}
