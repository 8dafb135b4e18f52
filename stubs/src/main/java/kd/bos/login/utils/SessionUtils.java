// Stand-in for the platform login's session helpers: a known session id, a guest session's data.
package kd.bos.login.utils;

import javax.servlet.http.HttpServletRequest;

import kd.bos.lang.Lang;
import kd.bos.session.SessionDAOFactory;
import kd.bos.session.SessionInfo;

public class SessionUtils {

    public static boolean verifyCookieSession(HttpServletRequest request, String globalSessionId) {
        return globalSessionId != null && SessionDAOFactory.sessions().containsKey(globalSessionId);
    }

    public static SessionInfo getGuestSessionData(String clusterName, String tenantId, String accountId, Lang lang) {
        SessionInfo si = new SessionInfo();
        si.setTenantId(tenantId);
        si.setAccountId(accountId);
        si.setUserId("Guest");
        si.setUserName("Guest");
        si.setLanguage(lang.toString());
        return si;
    }
}
