// Stand-in for the platform's design metadata reader: ids and metadata from the data file's "metadata".
package kd.bos.metadata.dao;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.stub.Design;

public class MetadataReader {

    public MetadataReader(boolean runtime) {
    }

    public String loadIdByNumber(String number, MetaCategory category) {
        return Design.idOf(number);
    }

    public AbstractMetadata readMeta(String id, DynamicObjectType metaType, boolean includeInherit) {
        return Design.read(id, MetaCategory.Entity);
    }
}
