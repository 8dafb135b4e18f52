// Stand-in for the platform's entity metadata cache: entity types from the store.
package kd.bos.entity;

import kd.bos.stub.Store;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return Store.type(entityNumber);
    }
}
