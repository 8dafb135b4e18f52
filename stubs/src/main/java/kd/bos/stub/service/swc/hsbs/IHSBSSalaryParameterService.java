// Stand-in for the salary app's parameter service: a parameter row of hsbs_salaryparam (enablewtcinte, scheme) as a map.
package kd.bos.stub.service.swc.hsbs;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class IHSBSSalaryParameterService {

    public Map<String, Object> getSalaryParam(Long paramId) {
        DynamicObject row = Store.find("hsbs_salaryparam", paramId);
        if (row == null) {
            return null;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("enableWtcInte", row.getBoolean("enablewtcinte"));
        param.put("scheme", row.getInt("scheme"));
        return param;
    }
}
