// Stand-in for the platform's form metadata cache: form configs from the data file's "formConfigs" {formId: {modelType, entityTypeId, caption}}.
package kd.bos.form;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.stub.Store;

public class FormMetadataCache {

    /** The form's config, or null when the form is unknown. */
    public static FormConfig getFormConfig(String formId) {
        JSONObject configs = Store.data.getJSONObject("formConfigs");
        JSONObject json = configs == null ? null : configs.getJSONObject(formId);
        if (json == null) {
            return null;
        }
        FormConfig config = new FormConfig();
        config.setModelType(json.getString("modelType"));
        config.setEntityTypeId(json.getString("entityTypeId"));
        config.setCaption(new LocaleString(json.getString("caption")));
        return config;
    }
}
