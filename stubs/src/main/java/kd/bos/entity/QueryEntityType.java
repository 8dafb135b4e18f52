// Stand-in for the platform's query entity type: the main entity's properties, its joins and select fields.
package kd.bos.entity;

import java.util.List;

import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;

public class QueryEntityType extends BasedataEntityType {
    private MainEntityType mainEntityType;
    private List<JoinEntity> joinEntitys;
    private List<QuerySelectField> selectFields;

    public QueryEntityType(String name, MainEntityType mainEntityType, List<JoinEntity> joinEntitys,
            List<QuerySelectField> selectFields) {
        super(name);
        this.mainEntityType = mainEntityType;
        this.joinEntitys = joinEntitys;
        this.selectFields = selectFields;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    /** The number of the main entity. */
    public String getEntityName() {
        return mainEntityType.getName();
    }

    public List<JoinEntity> getJoinEntitys() {
        return joinEntitys;
    }

    public List<QuerySelectField> getSelectFields() {
        return selectFields;
    }
}
