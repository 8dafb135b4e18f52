// Stand-in for the platform's data locks: locks from the data file's "locks" [{entity, pk, userId, userName}].
package kd.bos.form.operate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.Store;

public class MutexHelper {

    /** The lock held on the row, or null. */
    public static JSONObject getLock(String entityId, Object pk) {
        JSONArray locks = Store.data.getJSONArray("locks");
        for (int i = 0; locks != null && i < locks.size(); i++) {
            JSONObject lock = locks.getJSONObject(i);
            if (lock.getString("entity").equals(entityId) && lock.getString("pk").equals(String.valueOf(pk))) {
                return lock;
            }
        }
        return null;
    }

    /** Releases the lock held on the row (the other session holding it is logged out). */
    public static void clearErrLockByWebSocket(String entityId, Object pk, String operateKey) {
        JSONArray locks = Store.data.getJSONArray("locks");
        if (locks != null) {
            locks.remove(getLock(entityId, pk));
        }
    }
}
