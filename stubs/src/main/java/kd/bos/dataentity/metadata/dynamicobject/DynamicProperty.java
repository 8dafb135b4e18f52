// Stand-in for the platform's dynamic property: name, display name, column alias, db-ignore flag and parent type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private String alias;
    private LocaleString displayName;
    private boolean dbIgnore;
    private IDataEntityType parent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    /** The type of the values, from the store's field spec: "long" Long, "int" Integer, "decimal" BigDecimal,
     * "boolean" boolean, "date" Date, "localestring" ILocaleString, {"ref"}/{"mulref"} DynamicObject, else String. */
    public Class<?> getPropertyType() {
        Object spec = getFieldSpec();
        if (spec instanceof kd.bos.dataentity.entity.DynamicObjectType) {
            return kd.bos.dataentity.entity.DynamicObjectCollection.class;
        } else if (spec instanceof Map) {
            return ((Map<?, ?>) spec).containsKey("ref") || ((Map<?, ?>) spec).containsKey("mulref") ? DynamicObject.class : String.class;
        }
        switch (String.valueOf(spec)) {
            case "long":
                return Long.class;
            case "int":
                return Integer.class;
            case "decimal":
                return java.math.BigDecimal.class;
            case "boolean":
                return boolean.class;
            case "date":
                return java.util.Date.class;
            case "localestring":
                return kd.bos.dataentity.entity.ILocaleString.class;
            default:
                return String.class;
        }
    }

    /** The store's spec of this field in its parent type (stand-in plumbing), or null. */
    public Object getFieldSpec() {
        return parent instanceof kd.bos.dataentity.entity.DynamicObjectType
                ? ((kd.bos.dataentity.entity.DynamicObjectType) parent).getFieldSpecs().get(name) : null;
    }

    /** The value of this property on a data object. */
    public Object getValueFast(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(name);
    }
}
