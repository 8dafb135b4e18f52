// Stand-in for the platform's database: entity types and rows held in memory, filled from a JSON data file.
package kd.bos.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.MainEntityType;

/**
 * The data file: {"entities": {entity: {field: type}}, "rows": {entity: [row]}, "context": {...}, ...}.
 * A field type is "string", "long", "int", "boolean", "decimal", "date", "localestring", or
 * {"ref": entity}, {"mulref": entity}, {"entry": {field: type}}. Every entity and entry has a long "id".
 */
public final class Store {
    public static final Map<String, MainEntityType> TYPES = new LinkedHashMap<>();
    public static final Map<String, List<DynamicObject>> ROWS = new LinkedHashMap<>();
    public static JSONObject data = new JSONObject();

    private Store() {
    }

    public static JSONObject load(String path) {
        try {
            return load(JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8),
                    Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalArgumentException(path, e);
        }
    }

    public static JSONObject load(JSONObject file) {
        TYPES.clear();
        ROWS.clear();
        data = file;
        JSONObject entities = file.getJSONObject("entities");
        if (entities != null) {
            entities.forEach((name, fields) -> TYPES.put(name, (MainEntityType) type(name, (JSONObject) fields, true)));
        }
        JSONObject rows = file.getJSONObject("rows");
        if (rows != null) {
            rows.forEach((name, list) -> {
                List<DynamicObject> objs = new ArrayList<>();
                for (Object row : (JSONArray) list) {
                    objs.add(toObject(type(name), (JSONObject) row));
                }
                ROWS.put(name, objs);
            });
            ROWS.values().forEach(list -> list.forEach(Store::resolve));
        }
        RequestContext.get().fill(file.getJSONObject("context"));
        return file;
    }

    private static DynamicObjectType type(String name, JSONObject fields, boolean main) {
        DynamicObjectType type = main ? new MainEntityType(name) : new DynamicObjectType(name);
        type.addField("id", "long");
        fields.forEach((field, spec) -> {
            if (spec instanceof JSONObject && ((JSONObject) spec).containsKey("entry")) {
                type.addField(field, type(field, ((JSONObject) spec).getJSONObject("entry"), false));
            } else {
                type.addField(field, spec);
            }
        });
        return type;
    }

    public static MainEntityType type(String entity) {
        MainEntityType type = TYPES.get(entity);
        if (type == null) {
            throw new IllegalArgumentException("entity not found: " + entity);
        }
        return type;
    }

    public static List<DynamicObject> rows(String entity) {
        return ROWS.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    /** The stored row of the entity with this primary key (compared as text), or null. */
    public static DynamicObject find(String entity, Object pk) {
        for (DynamicObject row : rows(entity)) {
            if (Objects.equals(String.valueOf(row.getPkValue()), String.valueOf(pk))) {
                return row;
            }
        }
        return null;
    }

    /** Builds an object of the type from JSON; references keep their id until {@link #resolve}. */
    public static DynamicObject toObject(DynamicObjectType type, JSONObject json) {
        DynamicObject obj = new DynamicObject(type);
        for (Map.Entry<String, Object> field : type.getFieldSpecs().entrySet()) {
            String name = field.getKey();
            Object spec = field.getValue();
            Object value = json.get(name);
            if (spec instanceof DynamicObjectType) {
                DynamicObjectCollection entries = new DynamicObjectCollection((DynamicObjectType) spec, obj);
                if (value != null) {
                    for (Object entry : (JSONArray) value) {
                        entries.add(toObject((DynamicObjectType) spec, (JSONObject) entry));
                    }
                }
                obj.set(name, entries);
            } else if (value != null || "long".equals(spec) || "int".equals(spec) || "boolean".equals(spec)) {
                obj.set(name, convert(spec, value));
            }
        }
        return obj;
    }

    private static Object convert(Object spec, Object value) {
        if ("long".equals(spec)) {
            return value == null ? 0L : ((Number) value).longValue();
        } else if ("int".equals(spec)) {
            return value == null ? 0 : ((Number) value).intValue();
        } else if ("boolean".equals(spec)) {
            return value != null && (Boolean.TRUE.equals(value) || "1".equals(value));
        } else if ("decimal".equals(spec)) {
            return new java.math.BigDecimal(value.toString());
        } else if ("date".equals(spec)) {
            return value instanceof Number ? new java.util.Date(((Number) value).longValue())
                    : JSON.parseObject(JSON.toJSONString(value), java.util.Date.class);
        }
        return value;
    }

    /** Replaces reference ids by the referenced rows ({"ref"}) or by multi-value rows ({"mulref"}). */
    private static void resolve(DynamicObject obj) {
        for (Map.Entry<String, Object> field : obj.getDataEntityType().getFieldSpecs().entrySet()) {
            Object spec = field.getValue();
            Object value = obj.get(field.getKey());
            if (spec instanceof DynamicObjectType) {
                ((DynamicObjectCollection) value).forEach(Store::resolve);
            } else if (spec instanceof JSONObject && value != null && !(value instanceof DynamicObject)
                    && !(value instanceof DynamicObjectCollection)) {
                JSONObject ref = (JSONObject) spec;
                if (ref.containsKey("ref")) {
                    obj.set(field.getKey(), reference(ref.getString("ref"), value));
                } else if (ref.containsKey("mulref")) {
                    DynamicObjectType rowType = new DynamicObjectType(field.getKey());
                    rowType.addField("id", "long");
                    rowType.addField("fbasedataid", ref);
                    DynamicObjectCollection coll = new DynamicObjectCollection(rowType, obj);
                    for (Object id : (JSONArray) value) {
                        DynamicObject row = new DynamicObject(rowType);
                        row.set("fbasedataid", reference(ref.getString("mulref"), id));
                        row.set("fbasedataid_id", ((Number) id).longValue());
                        coll.add(row);
                    }
                    obj.set(field.getKey(), coll);
                }
            }
        }
    }

    private static DynamicObject reference(String entity, Object id) {
        DynamicObject row = TYPES.containsKey(entity) ? find(entity, id) : null;
        if (row == null) {
            row = new DynamicObject(TYPES.containsKey(entity) ? type(entity) : new DynamicObjectType(entity));
            row.set("id", ((Number) id).longValue());
        }
        return row;
    }
}
