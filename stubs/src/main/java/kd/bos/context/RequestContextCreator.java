// Stand-in for the platform's request context creator: puts on the thread a context built from a session's data.
package kd.bos.context;

import javax.servlet.http.HttpServletRequest;

import kd.bos.login.lang.LoginLangUtils;
import kd.bos.session.SessionInfo;

public class RequestContextCreator {

    public static RequestContext create(HttpServletRequest request, String globalSessionId, SessionInfo si) {
        RequestContext ctx = new RequestContext();
        ctx.setGlobalSessionId(globalSessionId);
        ctx.setAccountId(si.getAccountId());
        ctx.setTenantId(si.getTenantId());
        ctx.setUserName(si.getUserName());
        ctx.setLang(LoginLangUtils.getLang(si.getLanguage()));
        ctx.setYzjAppTicket(si.getYzjAppTicket());
        RequestContext.set(ctx);
        return ctx;
    }
}
