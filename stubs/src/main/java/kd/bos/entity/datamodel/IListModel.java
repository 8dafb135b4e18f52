// Stand-in for the platform's data model of a list: the listed entity and its row count.
package kd.bos.entity.datamodel;

import kd.bos.entity.EntityType;

public interface IListModel {
    EntityType getDataEntityType();

    int getRealCount();
}
