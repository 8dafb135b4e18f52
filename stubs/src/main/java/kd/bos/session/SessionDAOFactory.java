// Stand-in for the platform's session store: sessions by global session id, seeded from the data file's "sessions", guest sessions added.
package kd.bos.session;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.Store;

public class SessionDAOFactory {
    private static JSONObject seededFrom;
    private static Map<String, Map<String, String>> sessions;

    public static SessionDAO getSessionDAO(String globalSessionId) {
        Map<String, String> attributes = sessions().getOrDefault(String.valueOf(globalSessionId), new HashMap<>());
        return names -> {
            Map<String, String> result = new HashMap<>();
            for (String name : names) {
                result.put(name, attributes.get(name));
            }
            return result;
        };
    }

    /** All sessions of the stand-in (the session store), re-read after each data file load. */
    public static synchronized Map<String, Map<String, String>> sessions() {
        if (seededFrom != Store.data) {
            seededFrom = Store.data;
            sessions = new ConcurrentHashMap<>();
            JSONObject json = Store.data.getJSONObject("sessions");
            if (json != null) {
                json.forEach((id, attrs) -> {
                    Map<String, String> map = new HashMap<>();
                    ((JSONObject) attrs).forEach((k, v) -> map.put(k, String.valueOf(v)));
                    sessions.put(id, map);
                });
            }
        }
        return sessions;
    }
}
