// Stand-in for the platform's front filter: puts on the thread the request context of the platform session cookie's session (an empty one without), clears it afterwards.
package kd.bos.stub.web;

import java.io.IOException;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.login.utils.LoginUtils;
import kd.bos.login.utils.SessionUtils;
import kd.bos.session.SessionDAOFactory;
import kd.bos.session.SessionInfo;

public class SessionFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        String sid = LoginUtils.getKDCookieValue(request);
        if (SessionUtils.verifyCookieSession(request, sid)) {
            Map<String, String> session = SessionDAOFactory.sessions().get(sid);
            SessionInfo si = new SessionInfo();
            si.setAccountId(session.get("accountId"));
            si.setTenantId(session.get("tenantId"));
            si.setUserId(session.get("userId"));
            si.setUserName(session.get("userName"));
            si.setLanguage(session.get("language"));
            RequestContextCreator.create(request, sid, si);
        } else {
            RequestContext.set(new RequestContext());
        }
        try {
            chain.doFilter(req, resp);
        } finally {
            RequestContext.set(null);
        }
    }

    @Override
    public void destroy() {
    }
}
