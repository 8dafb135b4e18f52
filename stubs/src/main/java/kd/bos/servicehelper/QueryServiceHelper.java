// Stand-in for the platform's query service: reads the store's rows, keeps those matching all filters, projects the fields.
package kd.bos.servicehelper;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters, null);
    }

    /** Flat rows: each selected path ("a.b as c" too) read from the matching stored row; ordered by "field [desc]". */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Store.rows(entity).stream().filter(r -> QFilter.test(r, filters))
                .collect(Collectors.toList());
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] order = orderBy.trim().split("\\s+");
            // Rows are ordered by the text of the first field's value, so 10 sorts before 9; the
            // platform's query leaves ordering to the database, which compares numbers and dates
            // by value.
            Comparator<DynamicObject> cmp = Comparator.comparing(r -> String.valueOf(r.get(order[0])));
            rows.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? cmp.reversed() : cmp);
        }
        DynamicObjectType type = new DynamicObjectType(entity);
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (DynamicObject row : rows) {
            DynamicObject flat = new DynamicObject(type);
            for (String field : selectFields.split(",")) {
                String[] parts = field.trim().split("\\s+(?i:as)\\s+");
                if (parts[0].isEmpty()) {
                    continue;
                }
                Object value = row.get(parts[0]);
                flat.set(parts.length > 1 ? parts[1] : parts[0],
                        value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            result.add(flat);
        }
        return result;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return Store.rows(entity).stream().anyMatch(r -> QFilter.test(r, filters));
    }

    /** The primary keys of the first top matching rows (all when top < 0). */
    public static List<Object> queryPrimaryKeys(String algoKey, String entity, QFilter[] filters, String orderBy, int top) {
        return query(entity, "id", filters, orderBy).stream().limit(top < 0 ? Long.MAX_VALUE : top)
                .map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
