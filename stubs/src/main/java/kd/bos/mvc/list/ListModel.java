// Stand-in for the platform's list model: the entity listed and the stored rows matching the list's filters.
package kd.bos.mvc.list;

import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.stub.Store;

public class ListModel implements IListModel {
    private final String entity;
    private final QFilter[] filters;

    public ListModel(String entity, QFilter... filters) {
        this.entity = entity;
        this.filters = filters;
    }

    public EntityType getDataEntityType() {
        return Store.type(entity);
    }

    public int getRealCount() {
        return QueryServiceHelper.query(entity, "id", filters).size();
    }
}
