// Stand-in for the platform's data object: a map of values with its type; dotted paths and "x_id" read through references.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object get(String key) {
        if (values.containsKey(key)) {
            return values.get(key);
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = get(key.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(key.substring(dot + 1)) : null;
        }
        if (key.endsWith("_id")) {
            Object ref = values.get(key.substring(0, key.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : null;
        }
        return null;
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public boolean containsProperty(String key) {
        return values.containsKey(key) || type.getFieldSpecs().containsKey(key);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public long getLong(String key) {
        Object value = get(key);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null || "".equals(value) ? 0L : value instanceof Number ? ((Number) value).longValue()
                : Long.parseLong(value.toString());
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return Boolean.TRUE.equals(value) || "1".equals(value) || "true".equals(value);
    }

    public BigDecimal getBigDecimal(String key) {
        Object value = get(key);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object value = get(key);
        if (value == null) {
            Object spec = type.getFieldSpecs().get(key);
            value = new DynamicObjectCollection(spec instanceof DynamicObjectType ? (DynamicObjectType) spec
                    : new DynamicObjectType(key), this);
            values.put(key, value);
        }
        return (DynamicObjectCollection) value;
    }

    public ILocaleString getLocaleString(String key) {
        Object value = get(key);
        return value instanceof ILocaleString || value == null ? (ILocaleString) value : new LocaleString(value.toString());
    }

    /** The values as a plain map, references and entries included. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((k, v) -> map.put(k, v instanceof DynamicObject ? ((DynamicObject) v).toMap()
                : v instanceof DynamicObjectCollection ? ((DynamicObjectCollection) v).toMaps() : v));
        return map;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(toMap());
    }
}
