// Stand-in for the platform's business data service: loads whole stored rows (entries and references included).
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entityNumber) {
        return Store.find(entityNumber, pk);
    }

    /**
     * selectProperties is ignored here; the platform loads only the listed properties, this
     * returns whole rows.
     */
    public static DynamicObject loadSingle(Object pk, String entityNumber, String selectProperties) {
        return Store.find(entityNumber, pk);
    }

    public static DynamicObject loadSingle(String entityNumber, String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = load(entityNumber, selectProperties, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject[] load(String entityNumber, String selectProperties, QFilter[] filters) {
        return Store.rows(entityNumber).stream().filter(r -> QFilter.test(r, filters)).toArray(DynamicObject[]::new);
    }
}
