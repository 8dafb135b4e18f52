// Stand-in for the hbss app's short link service: "hbss_safeurl" rows (safeurl, originurl with {domain} for the domain url, expirytime, params).
package kd.bos.stub.service.hrmp.hbss;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.bos.url.UrlService;

public class IHBSSSafeUrlService {

    /** The long link of the short link "/hr/<code>?a=<account>" (an empty SafeUrlDTO when unknown). */
    public Object shortToLong(String safeUrl) throws ClassNotFoundException {
        return find("safeurl", safeUrl);
    }

    /** The short link row whose origin url is this long link or query (an empty SafeUrlDTO when unknown). */
    public Object getLongUrlDetail(String originUrl) throws ClassNotFoundException {
        return find("originurl", originUrl);
    }

    private static Object find(String field, String value) throws ClassNotFoundException {
        JSONObject dto = new JSONObject();
        for (DynamicObject row : Store.rows("hbss_safeurl")) {
            String origin = row.getString("originurl").replace("{domain}", UrlService.getDomainContextUrl());
            if (value.equals("safeurl".equals(field) ? row.getString("safeurl") : origin)) {
                dto.put("safeUrl", row.getString("safeurl"));
                dto.put("originUrl", origin);
                dto.put("expiryTime", row.getDate("expirytime"));
                dto.put("params", row.getString("params"));
            }
        }
        return dto.toJavaObject(Class.forName("kd.bos.ext.hr.web.dto.SafeUrlDTO"));
    }
}
