// Stand-in for the platform's url service: the domain url is the address the web host bound on the data file's host (127.0.0.1).
package kd.bos.url;

import kd.bos.stub.web.WebApp;

public class UrlService {

    public static String getDomainContextUrl() {
        return WebApp.domainContextUrl;
    }

    public static String getDomainContextUrlByTenantCode(String tenantCode) {
        return WebApp.domainContextUrl;
    }
}
