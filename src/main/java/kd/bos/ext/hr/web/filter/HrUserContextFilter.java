/*
 * Before every request it clears the thread's HrUserContext. When an HR session cookie and a
 * Referer are present, it checks the Referer query for a loginConfigNumber and a form other than
 * the common login form. If both are there, it puts the cookie value and client type, as JSON,
 * into the request context's YZJ app ticket. The chain always runs afterwards.
 */
package kd.bos.ext.hr.web.filter;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import kd.bos.context.RequestContext;
import kd.bos.ext.hr.web.dto.HrUserRequestContextDTO;
import kd.bos.ext.hr.web.util.HrFilterUtil;
import kd.bos.ext.hr.web.vo.HrUserContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

/**
 * Puts the HR user session cookie and client type into the request context's app ticket
 * for requests coming from HR business forms.
 */
public class HrUserContextFilter implements Filter {

    private static final Log LOGGER = LogFactory.getLog(HrUserContextFilter.class);

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        // Cleared at the start, before any branch, so every request begins from an empty
        // HrUserContext on this thread.
        HrUserContext.remove();
        Cookie hrUserCookie = HrFilterUtil.getHrUserCookie(request);
        String referer = request.getHeader("Referer");
        if (hrUserCookie != null && StringUtils.isNotEmpty(referer)) {
            LOGGER.info("Got referer: {}.", referer);
            URL refererUrl = new URL(referer);
            String refererPath = refererUrl.getPath();
            String query = refererUrl.getQuery();
            Map<String, String> queryMap = null;
            // A Referer query without '=' leaves queryMap null, which lands in the "Got empty
            // queryMap" branch below.
            if (StringUtils.isNotEmpty(query) && query.contains("=")) {
                try {
                    queryMap = HrFilterUtil.split("&", "=", query);
                } catch (Exception ex) {
                    LOGGER.error("resolveReferQueryError:", ex);
                }
            }
            String requestContextPath = request.getContextPath();
            String requestFormKey = HrFilterUtil.getRequestFormKey(request, refererPath);
            String loginFormId = HrFilterUtil.getRequestCommonLoginFormId(request, refererPath);
            LOGGER.info("Got params queryMap: {}, refererPath: {}, requestContextPath: {}, requestFormKey: {}, loginFormId: {}.", queryMap, refererPath, requestContextPath, requestFormKey, loginFormId);
            // Only business forms opened through an HR login, not the login form itself
            if (queryMap != null &&
                    queryMap.containsKey("loginConfigNumber")  &&
                    queryMap.containsKey(requestFormKey) &&
                    !queryMap.get(requestFormKey).equals(loginFormId)) {
                LOGGER.info("Enter request context.");
                String loginConfigNumber = queryMap.get("loginConfigNumber");
                RequestContext requestContext = RequestContext.get();
                // An existing ticket is never overwritten; only an empty one receives the HR
                // cookie and client type.
                if (StringUtils.isEmpty(requestContext.getYzjAppTicket())){
                    LOGGER.info("Request ticket is empty.");
                    HrUserRequestContextDTO hrUserContextDTO = new HrUserRequestContextDTO(hrUserCookie.getValue(),HrFilterUtil.getClientType(request,loginConfigNumber));
                    requestContext.setYzjAppTicket(JSONUtils.toString(hrUserContextDTO));
                }else {
                    LOGGER.info("Request ticket is not empty.");
                }
            } else {
                LOGGER.info("Got empty queryMap.");
            }
        }
        // Reached on every path, so this filter only adds context and never blocks a request.
        filterChain.doFilter(servletRequest, servletResponse);
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void destroy() {

    }

}
