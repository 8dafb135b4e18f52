// Stand-in for the platform's main entity type: the entity's number, its fields, and properties built from the field specs.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.stub.Design;

public class MainEntityType extends EntityType {

    public MainEntityType(String name) {
        super(name);
    }

    /** Name to property, in field order. */
    @Override
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> map = new LinkedHashMap<>();
        getProperties().forEach(p -> map.put(p.getName(), p));
        return map;
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        return getFields();
    }

    /**
     * Adds the field spec and its property: "long" LongProp (the "id" one the primary key, a system field), "int", "decimal",
     * "date", {"ref"} BasedataProp (or the class named by "prop"), {"mulref"} MulBasedataProp, an entry
     * EntryProp, else FieldProp. Display name and column come from the entity's design metadata, if any.
     */
    @Override
    public void addField(String field, Object spec) {
        super.addField(field, spec);
        DynamicProperty prop;
        JSONObject ref = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
        if ("long".equals(spec)) {
            prop = new LongProp();
            ((LongProp) prop).setPrimaryKey("id".equals(field));
            ((LongProp) prop).setSysField("id".equals(field));
        } else if ("int".equals(spec)) {
            prop = new IntegerProp();
        } else if ("decimal".equals(spec)) {
            prop = new DecimalProp();
        } else if ("date".equals(spec)) {
            prop = new DateProp();
        } else if (ref.containsKey("ref")) {
            try {
                prop = (DynamicProperty) Class.forName(ref.getString("prop") == null ? BasedataProp.class.getName()
                        : ref.getString("prop")).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(ref.toString(), e);
            }
            ((BasedataProp) prop).setBaseEntityId(ref.getString("ref"));
            ((BasedataProp) prop).setDisplayProp(ref.getString("displayProp"));
        } else if (ref.containsKey("combo") || ref.containsKey("mulcombo")) {
            prop = ref.containsKey("combo") ? new ComboProp() : new MulComboProp();
        } else if (ref.containsKey("mulref")) {
            prop = new MulBasedataProp();
            ((MulBasedataProp) prop).setBaseEntityId(ref.getString("mulref"));
        } else if (spec instanceof kd.bos.dataentity.entity.DynamicObjectType) {
            prop = new EntryProp();
        } else {
            prop = new FieldProp();
        }
        prop.setName(field);
        JSONObject item = Design.item(getName(), field);
        prop.setAlias(item != null ? item.getString("fieldName") : "f" + field);
        prop.setDisplayName(item != null && item.containsKey("name") ? new LocaleString(item.getString("name")) : null);
        getProperties().remove(getProperties().get(field));
        addProperty(prop);
    }

    /** The table: set, else the design metadata's "tableName". */
    @Override
    public String getAlias() {
        JSONObject meta = super.getAlias() == null ? Design.byNumber(getName()) : null;
        return meta == null ? super.getAlias() : meta.getString("tableName");
    }

    /** The key of the main org field, from the design metadata's "mainOrg". */
    public String getMainOrg() {
        JSONObject meta = Design.byNumber(getName());
        return meta == null ? null : meta.getString("mainOrg");
    }
}
