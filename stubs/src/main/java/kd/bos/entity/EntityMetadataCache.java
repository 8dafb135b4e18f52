// Stand-in for the platform's entity metadata cache: entity types from the store, query entity types from the design metadata.
package kd.bos.entity;

import kd.bos.exception.KDBizException;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.stub.Design;
import kd.bos.stub.Store;

public class EntityMetadataCache {

    /**
     * The store's entity type; for a query entity of the design metadata, a query entity type over its main
     * entity, built on each call, whose base-data properties get their reference types as the platform's load does.
     */
    public static MainEntityType getDataEntityType(String entityNumber) {
        String id = Design.idOf(entityNumber);
        if (id == null && !Store.TYPES.containsKey(entityNumber)) {
            throw new KDBizException("entity not found: " + entityNumber);
        }
        if (Store.TYPES.containsKey(entityNumber) || id == null
                || !(((EntityMetadata) Design.read(id, MetaCategory.Entity)).getRootEntity() instanceof QueryEntity)) {
            return Store.type(entityNumber);
        }
        QueryEntity query = (QueryEntity) ((EntityMetadata) Design.read(id, MetaCategory.Entity)).getRootEntity();
        MainEntityType main = Store.type(query.getEntityName());
        QueryEntityType type = new QueryEntityType(entityNumber, main, query.getJoinEntitys(), query.getSelectFields());
        type.setAlias(main.getAlias());
        type.setDBRouteKey(query.getdbRoute());
        type.getProperties().addAll(main.getProperties());
        for (IDataEntityProperty p : main.getProperties()) {
            if (p instanceof BasedataProp) {
                ((BasedataProp) p).getComplexType();
            }
        }
        return type;
    }
}
