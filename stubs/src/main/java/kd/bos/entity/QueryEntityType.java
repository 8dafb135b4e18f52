// Stand-in for the platform's query entity type: a main entity type over another entity.
package kd.bos.entity;

public class QueryEntityType extends MainEntityType {
    private MainEntityType mainEntityType;

    public QueryEntityType(String name) {
        super(name);
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public void setMainEntityType(MainEntityType mainEntityType) {
        this.mainEntityType = mainEntityType;
    }
}
