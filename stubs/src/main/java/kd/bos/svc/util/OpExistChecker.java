// Stand-in for the platform's check that a form has the operation: the data file's "operations" {entity: [type]} (entity not listed: it has all).
package kd.bos.svc.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.IFormView;
import kd.bos.stub.Store;

public class OpExistChecker {

    public static Boolean check(String entityId, String opType, IFormView view) {
        JSONObject ops = Store.data.getJSONObject("operations");
        JSONArray types = ops == null ? null : ops.getJSONArray(entityId);
        return types == null || types.contains(opType);
    }
}
