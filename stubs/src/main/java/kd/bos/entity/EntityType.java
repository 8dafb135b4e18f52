// Stand-in for the platform's entity type; its display name is the caption of the entity's form config.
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
        return config == null ? new LocaleString(getName()) : config.getCaption();
    }
}
