// Stand-in for the platform's account lookup: the data file's "accounts" entry with that id, else the first (the default).
package kd.bos.dc.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dc.api.model.Account;
import kd.bos.stub.Store;

public class AccountUtils {

    public static Account getCorrectAccount(String accountId, String tenantId) {
        JSONArray accounts = Store.data.getJSONArray("accounts");
        JSONObject found = accounts.getJSONObject(0);
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.getJSONObject(i).getString("accountId").equals(accountId)) {
                found = accounts.getJSONObject(i);
            }
        }
        return new Account(found.getString("accountId"), found.getString("tenantId"));
    }
}
