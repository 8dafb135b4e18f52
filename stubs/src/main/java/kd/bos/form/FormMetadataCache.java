// Stand-in for the platform's form metadata cache: form configs from the data file's "forms" {formId: {modelType, entityTypeId}}.
package kd.bos.form;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.Store;

public class FormMetadataCache {

    /** The form's config; throws for a form the data file does not have. */
    public static FormConfig getFormConfig(String formId) {
        JSONObject forms = Store.data.getJSONObject("forms");
        if (forms == null || !forms.containsKey(formId)) {
            throw new IllegalArgumentException("form not found: " + formId);
        }
        return forms.getObject(formId, FormConfig.class);
    }
}
