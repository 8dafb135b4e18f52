// Stand-in for the platform's main entity type: the entity's number and its fields.
package kd.bos.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.stub.Store;

public class MainEntityType extends DynamicObjectType {
    private Map<String, IDataEntityProperty> properties;

    public MainEntityType(String name) {
        super(name);
    }

    /**
     * The fields as properties, built from the specs: "long" a LongProp, other plain types a FieldProp,
     * {"ref"} a BasedataProp ({"ref", "orgFunc", "viewScheme"} an OrgProp), {"mulref"} a MulBasedataProp,
     * {"combo"|"mulcombo": {value: name}} a (Mul)ComboProp. Display names come from the data file's
     * "displayNames": {"entity.field": text}. Entries are left out.
     */
    public Map<String, IDataEntityProperty> getAllFields() {
        if (properties == null) {
            properties = new LinkedHashMap<>();
            getFields().forEach((field, spec) -> {
                DynamicProperty prop = toProperty(field, spec);
                if (prop != null) {
                    String label = displayName(getName() + "." + field);
                    prop.setName(field);
                    prop.setDisplayName(label == null ? null : new LocaleString(label));
                    properties.put(field, prop);
                }
            });
        }
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) getAllFields().get(name);
    }

    public IDataEntityProperty findProperty(String name) {
        return getAllFields().get(name);
    }

    public IDataEntityProperty getPrimaryKey() {
        return getAllFields().get("id");
    }

    public LocaleString getDisplayName() {
        String label = displayName(getName());
        return new LocaleString(label == null ? getName() : label);
    }

    private static String displayName(String key) {
        JSONObject names = Store.data.getJSONObject("displayNames");
        return names == null ? null : names.getString(key);
    }

    private static DynamicProperty toProperty(String field, Object spec) {
        DynamicProperty prop;
        if (spec instanceof JSONObject) {
            JSONObject json = (JSONObject) spec;
            if (json.containsKey("ref")) {
                BasedataProp ref = json.containsKey("orgFunc") ? new OrgProp() : new BasedataProp();
                if (ref instanceof OrgProp) {
                    ((OrgProp) ref).setOrgFunc(json.getString("orgFunc"));
                    ((OrgProp) ref).setOrgViewScheme(json.containsKey("viewScheme")
                            ? new OrgViewSchemeProp(json.getString("viewScheme")) : null);
                }
                ref.setBaseEntityId(json.getString("ref"));
                prop = ref;
            } else if (json.containsKey("mulref")) {
                MulBasedataProp ref = new MulBasedataProp();
                ref.setBaseEntityId(json.getString("mulref"));
                prop = ref;
            } else if (json.containsKey("combo") || json.containsKey("mulcombo")) {
                ComboProp combo = json.containsKey("combo") ? new ComboProp() : new MulComboProp();
                JSONObject items = json.getJSONObject(json.containsKey("combo") ? "combo" : "mulcombo");
                items.forEach((value, name) -> combo.getComboItems().add(new ValueMapItem(value, new LocaleString(String.valueOf(name)))));
                combo.setFilterControlType("enum");
                combo.setPropertyType(String.class);
                return combo;
            } else {
                return null;
            }
            prop.setPropertyType(DynamicObject.class);
            return prop;
        } else if (!(spec instanceof String)) {
            return null;
        }
        FieldProp plain = "long".equals(spec) ? new LongProp() : new FieldProp();
        plain.setFilterControlType("text");
        switch ((String) spec) {
            case "long":
                plain.setPropertyType(Long.class);
                break;
            case "int":
                plain.setPropertyType(Integer.class);
                break;
            case "decimal":
                plain.setPropertyType(BigDecimal.class);
                break;
            case "boolean":
                plain.setPropertyType(boolean.class);
                break;
            case "date":
                plain.setPropertyType(Date.class);
                break;
            case "localestring":
                plain.setPropertyType(ILocaleString.class);
                break;
            default:
                plain.setPropertyType(String.class);
        }
        return plain;
    }
}
