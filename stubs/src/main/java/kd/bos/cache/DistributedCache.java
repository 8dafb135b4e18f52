// Stand-in for the platform's distributed cache shared by nodes and apps: strings per region and key, in memory, seeded from the data file's "cache" {region: {key: text or object}}.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.Store;

public class DistributedCache {
    private static JSONObject seededFrom;
    private static Map<String, String> values;

    public static String get(String region, String key) {
        return all().get(region + "/" + key);
    }

    public static void put(String region, String key, String value) {
        all().put(region + "/" + key, value);
    }

    public static void remove(String region, String key) {
        all().remove(region + "/" + key);
    }

    private static synchronized Map<String, String> all() {
        if (seededFrom != Store.data) {
            seededFrom = Store.data;
            values = new ConcurrentHashMap<>();
            JSONObject cache = Store.data.getJSONObject("cache");
            if (cache != null) {
                cache.forEach((region, entries) -> ((JSONObject) entries).forEach((key, value) ->
                        values.put(region + "/" + key, value instanceof String ? (String) value : JSONObject.toJSONString(value))));
            }
        }
        return values;
    }
}
