// Stand-in for the platform's permission service: rights from the data file's "permissions" [{userId, entity, item, orgs}] (none listed: all allowed).
package kd.bos.servicehelper.permission;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.Store;

public class PermissionServiceHelper {

    /** Whether the user holds the permission item on the entity in the org (org 0: in any org). */
    public static boolean checkPermission(long userId, long orgId, String entity, String permItemId) {
        JSONArray rights = Store.data.getJSONArray("permissions");
        if (rights == null) {
            return true;
        }
        for (Object o : rights) {
            JSONObject right = (JSONObject) o;
            JSONArray orgs = right.getJSONArray("orgs");
            if (right.getLongValue("userId") == userId && right.getString("entity").equals(entity)
                    && right.getString("item").equals(permItemId)
                    && (orgId == 0L || orgs == null || orgs.contains(orgId) || orgs.contains((int) orgId))) {
                return true;
            }
        }
        return false;
    }
}
