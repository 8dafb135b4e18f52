// Stand-in for the platform's entity metadata: entities and fields (items), model type, route.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.commonfield.Field;

public class EntityMetadata extends AbstractMetadata {
    private final List<EntityItem<?>> items = new ArrayList<>();
    private String modelType;
    private String dbRouteKey;

    public List<EntityItem<?>> getItems() {
        return items;
    }

    public List<Entity<?, ?>> getEntitys() {
        return items.stream().filter(i -> i instanceof Entity).map(i -> (Entity<?, ?>) i).collect(Collectors.toList());
    }

    /** The first entity item, or null. */
    public Entity<?, ?> getRootEntity() {
        return getEntitys().isEmpty() ? null : getEntitys().get(0);
    }

    /** The field of that id, or null. */
    public Field<?> getFieldById(String id) {
        return (Field<?>) items.stream().filter(i -> i instanceof Field && id.equals(i.getId())).findFirst().orElse(null);
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }
}
