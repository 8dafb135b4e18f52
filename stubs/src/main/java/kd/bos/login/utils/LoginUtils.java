// Stand-in for the platform login's helpers: request parameters, the platform session cookie, guest sessions and contexts, error answers.
package kd.bos.login.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dc.api.model.Account;
import kd.bos.lang.Lang;
import kd.bos.login.lang.LoginLangUtils;
import kd.bos.session.SessionDAOFactory;

public class LoginUtils {
    /** Name of the platform's session cookie. */
    public static final String KD_COOKIE = "KDSESSIONID";

    public static String getParamerter(HttpServletRequest request, String name) {
        return request.getParameter(name);
    }

    public static String getKDCookieValue(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        for (int i = 0; cookies != null && i < cookies.length; i++) {
            if (KD_COOKIE.equals(cookies[i].getName())) {
                return cookies[i].getValue();
            }
        }
        return null;
    }

    public static String getAccountIdFromSession(String globalSessionId) {
        Map<String, String> session = globalSessionId == null ? null : SessionDAOFactory.sessions().get(globalSessionId);
        return session == null ? null : session.get("accountId");
    }

    /** Opens a guest session of the account and puts its context on the thread. */
    public static void createGuestRequestContext(HttpServletRequest request, Account account) {
        Lang lang = LoginLangUtils.getLoginLanguage(request);
        RequestContext ctx = new RequestContext();
        ctx.setAccountId(account.getAccountId());
        ctx.setTenantId(account.getTenantId());
        ctx.setUserName("Guest");
        ctx.setLang(lang);
        ctx.setGlobalSessionId(getGuestSessionId(account.getAccountId(), account.getTenantId(), lang, request.getRemoteAddr()));
        RequestContext.set(ctx);
    }

    public static String getGuestSessionId(String accountId, String tenantId, Lang lang, String remoteAddr) {
        String id = "guest-" + UUID.randomUUID();
        Map<String, String> session = new HashMap<>();
        session.put("accountId", accountId);
        session.put("tenantId", tenantId);
        session.put("language", lang.toString());
        session.put("userId", "Guest");
        session.put("loginIP", remoteAddr);
        SessionDAOFactory.sessions().put(id, session);
        return id;
    }

    public static Object getClientUserInfo(String tenantId) {
        return null;
    }

    /** Entry pages that load the platform's client: the context root, index.html and mobile.html. */
    public static boolean isIndexHTML(HttpServletRequest request) {
        String path = request.getRequestURI().substring(request.getContextPath().length());
        return path.isEmpty() || "/".equals(path) || "/index.html".equals(path) || "/mobile.html".equals(path);
    }

    public static String getLoginResponse(String code, String message) {
        JSONObject json = new JSONObject(true);
        json.put("errorCode", code);
        json.put("error", message);
        return json.toJSONString();
    }
}
