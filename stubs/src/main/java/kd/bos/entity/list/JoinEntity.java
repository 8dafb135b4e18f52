// Stand-in for the platform's join of a query entity: joined entity number, alias, foreign-key property, display name.
package kd.bos.entity.list;

public class JoinEntity {
    private String entityName;
    private String alias;
    private String fKProperty;
    private String displayName;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getFKProperty() {
        return fKProperty;
    }

    public void setFKProperty(String fKProperty) {
        this.fKProperty = fKProperty;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
