/*
 * Routes requests that carry a loginConfigNumber parameter to one of two delegate filters, picked
 * by the client type that HrFilterUtil reports, and passes every other request straight down the
 * chain. For the length of the delegated call, a RequestInfo is published in a thread-local so the
 * delegates can read it through getRequestMeta. The RequestInfo holds the form keys for the
 * requested page and whether page type and client type differ. init must create the delegates
 * before doFilter runs. Any exception a delegate throws is logged and answered with a JSON login
 * error.
 */
package kd.bos.ext.hr.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.exception.KDException;
import kd.bos.exception.LoginErrorCode;
import kd.bos.ext.hr.web.constant.HrLoginConstants;
import kd.bos.ext.hr.web.util.HrFilterUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.LoginUtils;
import kd.bos.util.StringUtils;
import kd.bos.util.resource.Resources;

public class HtmlFacadeFilter implements Filter {

    private static final Log LOGGER = LogFactory.getLog(HtmlFacadeFilter.class);

    /**
     * Holds a value only while doFilter is delegating on the current thread; it is cleared in the
     * finally block.
     */
    private static ThreadLocal<RequestInfo> LOCAL_REQUEST_META = new ThreadLocal<>();

    private Filter indexHtmlFilter;
    /**
     * 移动端外部访问过滤器
     */
    private Filter mobileHtmlFilter;


    public HtmlFacadeFilter() {
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {

        HttpServletRequest request = (HttpServletRequest) servletRequest;
        String loginConfigNumber = HrFilterUtil.xssEncode(request.getParameter("loginConfigNumber"));

        LOGGER.info("Got loginConfigNumber: {}.", loginConfigNumber);
        // Without a login config number this facade does nothing, and no RequestInfo is set.
        if (StringUtils.isEmpty(loginConfigNumber)) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }
        String clientType = HrFilterUtil.getClientType(request, loginConfigNumber);

        LOGGER.info("Got client type: {}.", clientType);
        Filter filter;
        // Any client type other than the web constant is sent to the mobile filter.
        if (clientType.equals(HrLoginConstants.CLIENTTYPE_WEB)) {
            filter = indexHtmlFilter;
        } else {
            filter = mobileHtmlFilter;
        }
        RequestInfo requestInfo = new RequestInfo();
        // The object is published before its fields are filled in, which works because delegates
        // read this same instance and only run afterwards.
        LOCAL_REQUEST_META.set(requestInfo);
        if (HrFilterUtil.isIndexHTML(request)) {
            requestInfo.formKey = HrLoginConstants.FORMID_KEY_WEB;
            requestInfo.commonLoginFormId = HrLoginConstants.COMMONLOGIN_FORMID_WEB;
        } else {
            requestInfo.formKey = HrLoginConstants.FORMID_KEY_MOBILE;
            requestInfo.commonLoginFormId = HrLoginConstants.COMMONLOGIN_FORMID_MOBILE;
        }
        // True when page type and client type differ. For example, a web client asking for a
        // non-index page gives false != true, so the value is true.
        requestInfo.isInterflow = HrFilterUtil.isIndexHTML(request) != clientType.equals(HrLoginConstants.CLIENTTYPE_WEB);
        LOGGER.info("Got filter: {}.", filter);
        try {
            filter.doFilter(servletRequest, servletResponse, filterChain);
        } catch (Exception ex) {
            LOGGER.error("HtmlFacadeFilterError:", ex);
            KDException kdException = new KDException(LoginErrorCode.loginBizException, new Object[]{Resources.getString("系统错误，请联系系统管理员！\n", "LoginFilter_3", "bos-login", new Object[0]) + ex.getMessage()});
            final String resp = LoginUtils.getLoginResponse(String.valueOf(kdException.getErrorCode().getCode()), kdException.getMessage());

            try {
                ActionUtil.writeResponseJson(servletResponse, resp);
            } catch (Exception e) {
                // If the JSON error cannot be written, the delegate's original exception is
                // rethrown instead of the write failure.
                throw ex;
            }
        } finally {
            // Clearing here stops a pooled thread from carrying one request's metadata into the
            // next one.
            LOCAL_REQUEST_META.remove();
        }
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        this.indexHtmlFilter = new IndexHtmlFilter();
        this.indexHtmlFilter.init(filterConfig);
        this.mobileHtmlFilter = new NewMobileHtmlFilter();
        this.mobileHtmlFilter.init(filterConfig);
    }

    @Override
    public void destroy() {
        this.indexHtmlFilter.destroy();
        this.mobileHtmlFilter.destroy();
    }

    /**
     * Returns null when called outside a delegated doFilter call, including requests without
     * loginConfigNumber.
     */
    public static RequestInfo getRequestMeta() {
        return LOCAL_REQUEST_META.get();
    }

    class RequestInfo {
        /**
         * 动态表单标识
         */
        String formKey;
        /**
         * 通用登录页表单标识
         */
        String commonLoginFormId;

        /**
         * 是否兼容原来的OriginURL
         */
        boolean ISORIGINURL_COMPATIBLE;

        boolean isInterflow;
    }
}
