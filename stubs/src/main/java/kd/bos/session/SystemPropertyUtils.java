// Stand-in for the platform's tenant properties: the data file's "systemProperties" {tenant: {key: value}}, null when unset.
package kd.bos.session;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.Store;

public class SystemPropertyUtils {

    public static String getProptyByTenant(String key, String tenant) {
        JSONObject all = Store.data.getJSONObject("systemProperties");
        JSONObject props = all == null ? null : all.getJSONObject(tenant);
        return props == null ? null : props.getString(key);
    }
}
