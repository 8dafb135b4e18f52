// Stand-in for the HR common query service: the Elasticsearch server config row (hrcs_esconfig: ip, port, username, password), or null.
package kd.bos.stub.service.hrmp.hrcs;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class IHRCSQueryService {

    public DynamicObject getEsConfigDyo() {
        List<DynamicObject> rows = Store.rows("hrcs_esconfig");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
