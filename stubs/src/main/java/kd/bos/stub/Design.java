// Stand-in for the platform's design metadata store: the data file's "metadata" {id: {number, name, masterId,
// modelType, dbRouteKey, mainOrg, items: [{type, ...}], controls: [{type, ...}]}}, built into metadata objects.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;

public final class Design {
    private static final String[] PACKAGES = {"kd.bos.metadata.entity.", "kd.bos.metadata.entity.commonfield.",
        "kd.bos.metadata.entity.businessfield.", "kd.bos.metadata.form.", "kd.bos.metadata.form.control."};

    private Design() {
    }

    private static JSONObject all() {
        JSONObject all = Store.data.getJSONObject("metadata");
        return all == null ? new JSONObject() : all;
    }

    public static JSONObject byId(String id) {
        return id == null ? null : all().getJSONObject(id);
    }

    public static String idOf(String number) {
        for (Map.Entry<String, Object> e : all().entrySet()) {
            if (number != null && number.equals(((JSONObject) e.getValue()).getString("number"))) {
                return e.getKey();
            }
        }
        return null;
    }

    public static JSONObject byNumber(String number) {
        return byId(idOf(number));
    }

    /** The design item of that key in the entity's metadata, or null. */
    public static JSONObject item(String number, String key) {
        JSONObject meta = byNumber(number);
        for (Object item : meta == null || meta.getJSONArray("items") == null ? new ArrayList<>()
                : meta.getJSONArray("items")) {
            if (key.equals(((JSONObject) item).getString("key"))) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    /** The entity metadata (items) or form metadata (controls) of that id; throws if there is none. */
    public static AbstractMetadata read(String id, MetaCategory category) {
        JSONObject json = byId(id);
        if (json == null) {
            throw new KDBizException("metadata not found: " + id);
        }
        boolean form = category == MetaCategory.Form;
        AbstractMetadata meta = form ? new FormMetadata() : new EntityMetadata();
        meta.setId(id);
        meta.setKey(json.getString("number"));
        meta.setMasterId(json.getString("masterId"));
        List<Object> items = new ArrayList<>();
        for (Object o : json.getJSONArray(form ? "controls" : "items") == null ? new ArrayList<>()
                : json.getJSONArray(form ? "controls" : "items")) {
            items.add(build((JSONObject) o));
        }
        if (form) {
            items.forEach(c -> ((FormMetadata) meta).getItems().add((ControlAp) c));
        } else {
            EntityMetadata em = (EntityMetadata) meta;
            em.setModelType(json.getString("modelType"));
            em.setDBRouteKey(json.getString("dbRouteKey"));
            for (Object item : items) {
                em.getItems().add((EntityItem<?>) item);
                if (item instanceof Field) {
                    ((Field<?>) item).setEntityMetadata(em);
                }
            }
        }
        return meta;
    }

    /** An item of the class its "type" names (simple name in the metadata packages, or a full name). */
    private static Object build(JSONObject json) {
        JSONObject values = (JSONObject) json.clone();
        String type = (String) values.remove("type");
        Object name = values.remove("name");
        Object item = JSON.toJavaObject(values, type(type));
        if (name != null && item instanceof Field) {
            ((Field<?>) item).setName(new LocaleString(name.toString()));
        }
        return item;
    }

    private static Class<?> type(String type) {
        for (String pkg : type.contains(".") ? new String[] {""} : PACKAGES) {
            try {
                return Class.forName(pkg + type);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        throw new IllegalArgumentException("unknown metadata type: " + type);
    }
}
