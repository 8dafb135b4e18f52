// Stand-in for the platform's entity metadata cache: entity types from the store.
package kd.bos.entity;

import kd.bos.exception.KDBizException;
import kd.bos.stub.Store;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        if (!Store.TYPES.containsKey(entityNumber)) {
            throw new KDBizException("entity not found: " + entityNumber);
        }
        return Store.type(entityNumber);
    }
}
