// Stand-in for the platform's metadata access: design metadata from the data file's "metadata".
package kd.bos.metadata.dao;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.stub.Design;

public class MetadataDao {

    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        return Design.read(id, category);
    }

    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        return Design.read(id, category);
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        return Design.idOf(number);
    }

    /** The entity number of a metadata id, or null. */
    public static String getEntityNumberById(String id) {
        return Design.byId(id) == null ? null : Design.byId(id).getString("number");
    }
}
