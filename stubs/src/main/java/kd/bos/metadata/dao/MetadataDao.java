// Stand-in for the platform's metadata store: a form's field controls from the data file's "forms": {form: {field: mask}}.
package kd.bos.metadata.dao;

import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.stub.Store;

public class MetadataDao {

    /** The form's id: here its number. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return number;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        FormMetadata meta = new FormMetadata();
        JSONObject forms = Store.data.getJSONObject("forms");
        JSONObject fields = forms == null ? null : forms.getJSONObject(id);
        if (fields != null) {
            fields.forEach((key, mask) -> {
                FieldAp ap = new FieldAp();
                ap.setKey(key);
                ap.setMask((String) mask);
                meta.getItems().add(ap);
            });
        }
        return meta;
    }
}
