// Stand-in for the platform's reverse proxy helper: the tenant of the request is the data file's context tenant (id and code alike).
package kd.bos.util;

import javax.servlet.http.HttpServletRequest;

import kd.bos.stub.Store;

public class RevProxyUtil {

    public static String getTenantCode(HttpServletRequest request) {
        return getTenantId(request);
    }

    public static String getTenantId(HttpServletRequest request) {
        return Store.data.getJSONObject("context").getString("tenantId");
    }
}
