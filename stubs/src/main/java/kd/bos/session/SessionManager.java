// Stand-in for the platform's session manager: writes a cookie (HttpOnly, Path from the tenant's cookie_domain_path).
package kd.bos.session;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.util.RevProxyUtil;

public class SessionManager {

    public static void writeCookieData(HttpServletRequest request, HttpServletResponse response, String name, String value) {
        Cookie cookie = new Cookie(name, value);
        String path = SystemPropertyUtils.getProptyByTenant("cookie_domain_path", RevProxyUtil.getTenantCode(request));
        cookie.setPath(path == null ? "/" : "/" + path.trim());
        cookie.setHttpOnly(true);
        response.addCookie(cookie);
    }
}
