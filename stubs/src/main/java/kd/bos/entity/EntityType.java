// Stand-in for the platform's entity type; its display name is the caption of the entity's form config, else its design name.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;

public class EntityType extends DynamicObjectType {

    public EntityType(String name) {
        super(name);
    }

    public LocaleString getDisplayName() {
        FormConfig config = FormMetadataCache.getFormConfig(getName());
        if (config != null) {
            return config.getCaption();
        }
        com.alibaba.fastjson.JSONObject meta = kd.bos.stub.Design.byNumber(getName());
        return new LocaleString(meta != null && meta.containsKey("name") ? meta.getString("name") : getName());
    }
}
