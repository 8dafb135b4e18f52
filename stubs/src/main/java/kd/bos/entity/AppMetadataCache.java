// Stand-in for the platform's app metadata: the menus of an app from the data file's "appMenus" {appId: [menu]}.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;

import kd.bos.stub.Store;

public class AppMetadataCache {

    public static List<AppMenuInfo> getAppMenusInfoByAppId(String appId) {
        JSONArray menus = Store.data.getJSONObject("appMenus") == null ? null
                : Store.data.getJSONObject("appMenus").getJSONArray(appId);
        return menus == null ? new ArrayList<>() : menus.toJavaList(AppMenuInfo.class);
    }
}
