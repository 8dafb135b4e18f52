/*
 * Handles mobile index-page requests that carry loginConfigNumber, accountId and bizUserId.
 * Depending on the case, it redirects to the login page, to a business form page or to the
 * long-link expiry page, lets the chain continue, or writes a plain-text error. A guest
 * RequestContext is created so the login configuration can be loaded through the hbss service, and
 * it is cleared again afterwards. The form-id parameter splits the flow: without it the request is
 * an entry link and always ends in a redirect. With it, only Guest requests with needReset=true
 * for the common-login form or the configured redirect form go further. At every step the HR user
 * cookie's cached session must match the link's account, config number and business user, or it is
 * removed. Exceptions are turned into a JSON login error.
 */
package kd.bos.ext.hr.web.filter;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.context.RequestContext;
import kd.bos.dc.api.model.Account;
import kd.bos.exception.KDException;
import kd.bos.exception.LoginErrorCode;
import kd.bos.ext.hr.web.constant.HrLoginConstants;
import kd.bos.ext.hr.web.dto.LoginConfigDTO;
import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import kd.bos.ext.hr.web.util.HrFilterUtil;
import kd.bos.ext.hr.web.util.HrGuestUrlUtil;
import kd.bos.ext.hr.web.util.HrUserCacheUtil;
import kd.bos.ext.hr.web.vo.HrUserSessionVO;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.lang.LoginLangUtils;
import kd.bos.login.utils.LoginUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.trace.util.TraceIdUtil;
import kd.bos.util.RevProxyUtil;
import kd.bos.util.StringUtils;
import kd.bos.util.resource.Resources;

import org.eclipse.jetty.server.Request;

/**
 * @deprecated 请切换至{@link NewMobileHtmlFilter},此Filter请勿使用
 */
@Deprecated
public class MobileHtmlFilter implements Filter {

    private static final Log LOGGER = LogFactory.getLog(MobileHtmlFilter.class);
    private static final String ERROR_TIP_ILLEGALPARAM = "Illegal link parameter";
    private static final String ERROR_TIP_EMPTYACCOUNTID = "AccountId is necessary";

    public MobileHtmlFilter() {
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        // Requests that are not the index page are not handled by this filter at all.
        if (!LoginUtils.isIndexHTML(request)) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }
        try {
            String loginConfigNumber = HrFilterUtil.xssEncode(request.getParameter("loginConfigNumber"));
            if (StringUtils.isEmpty(loginConfigNumber)) {
                filterChain.doFilter(servletRequest, servletResponse);
                return;
            }
            // The presence of the mobile form-id parameter separates an entry link (absent) from a
            // redirect produced inside the system (present).
            String formId = HrFilterUtil.xssEncode(request.getParameter(HrLoginConstants.FORMID_KEY_MOBILE));
            if (StringUtils.isNotEmpty(formId)) {
                //移动端强制非Guest请求
                String userId = request.getHeader("userId");
                // The cast assumes the container's request is a Jetty Request. If it is not, the
                // ClassCastException is caught below and becomes the JSON error.
                if(StringUtils.isNotEmpty(userId)) {
                    ((Request) request).getMetaData().getFields().remove("userId");
                }
            }
            String accountId = LoginUtils.getParamerter(request, "accountId");
            if (StringUtils.isEmpty(accountId)) {
                response.getWriter().write(ERROR_TIP_EMPTYACCOUNTID);
                response.getWriter().flush();
                return;
            }
            // bizUserId is required on every path because it is one of the three values compared
            // against the cached HR user session.
            String bizUserId = HrFilterUtil.xssEncode(request.getParameter("bizUserId"));
            if (StringUtils.isEmpty(bizUserId)) {
                response.getWriter().write(ERROR_TIP_ILLEGALPARAM);
                response.getWriter().flush();
                return;
            }
            //Login Config信息需要
            createGuestRequestContext(request, null);
            // The service call runs under the guest context created just above.
            LoginConfigDTO loginConfigDTO = (LoginConfigDTO) DispatchServiceHelper.invokeBizService("hrmp", "hbss", "IHBSSLoginService", "getHrLoginConfig", new Object[]{loginConfigNumber});
            if (loginConfigDTO == null) {
                response.getWriter().write("loginConfig not found,number=" + URLEncoder.encode(loginConfigNumber, StandardCharsets.UTF_8.toString()));
                response.getWriter().flush();
                return;
            }
            // Clearing the context means that getBizFormPageUrl and getSafeUrlDTO, which check for
            // a null context, build a fresh guest context if they need one.
            RequestContext.set(null);
            if (StringUtils.isEmpty(formId)) {
                //默认登录页面无formId,只有用户已登录,系统跳转时,会携带formId参数
                //判断长链时效,如果失效,跳转长链失效页面.!!长链失效与登录无关联,先做长链失效逻辑
                //如果isLongUrlTimeoutEnable是true,功能开启,判断长链时效
                boolean isLongUrlTimeoutEnable = isLongUrlTimeoutEnable(request);
                if (isLongUrlTimeoutEnable) {
                    if (isLongUrlTimeout(request, response, loginConfigNumber, accountId)) {
                        return;
                    }
                }
                String bizCustomParam = HrFilterUtil.xssEncode(request.getParameter("bizCustomParam"));
                // The login page is the default target. The cookie checks below only replace it
                // when the cached session matches the link.
                String loginPageUrl = getLoginPageUrl(request, loginConfigDTO);
                String bizFormPageUrl = "";
                //默认跳转登录页面
                String finalUrl = loginPageUrl;
                Cookie hrUserCookie = HrFilterUtil.getHrUserCookie(request);
                if (hrUserCookie != null) {
                    //长链有效,并且cookie存在,可能业务生成的链接
                    //登录页面:验证缓存中用户与链接用户信息是否一致,如果一致,跳转入口页面
                    //入口页面或者登录后页面:继续业务流程
                    String cookieValue = hrUserCookie.getValue();
                    HrUserSessionVO hrUserSessionVO = HrUserCacheUtil.getCacheHrUserVO(accountId, cookieValue);
                    if (hrUserSessionVO == null) {
                        //缓存中获取不到CacheHrUserVO,证明已过期或者非法链接
                        HrFilterUtil.removeCookieAndSession(request, response, hrUserCookie.getName(), cookieValue);
                        finalUrl = loginPageUrl;
                    } else {
                        // All three values must be equal. For example, a cached bizUserId of 1001
                        // with 1002 on the link removes the cookie and session and keeps the login
                        // page as the target.
                        if (hrUserSessionVO.getAccountId().equals(accountId) && hrUserSessionVO.getLoginConfigNumber().equals(loginConfigNumber) && hrUserSessionVO.getBizUserId().equals(bizUserId)) {
                            //跳转表单页面
                            bizFormPageUrl = getBizFormPageUrl(request, accountId, loginConfigNumber, hrUserSessionVO.getBizFormId(), bizUserId, bizCustomParam);
                            finalUrl = bizFormPageUrl;
                        } else {
                            //cookie里用户信息与链接上的用户信息不一致,不重新使用用户信息
                            HrFilterUtil.removeCookieAndSession(request, response, hrUserCookie.getName(), cookieValue);
                            finalUrl = loginPageUrl;
                        }
                    }
                }
                // This branch never calls the chain; every entry link ends in exactly one
                // redirect.
                response.sendRedirect(finalUrl);
            }else {
                //有formId时,只允许userId为Guest且needReset为true的请求
                if(! isUserIdValid(request, response)) {
                    return;
                }
                if(! isNeedResetValid(request, response)) {
                    return;
                }
                //command login页面,动态表单过来的,上送登录配置号,bizFormId,bizUserId
                if (formId.equals(HrLoginConstants.COMMONLOGIN_FORMID_MOBILE)) {
                    String bizFormId = HrFilterUtil.xssEncode(request.getParameter("bizFormId"));
                    if (StringUtils.isEmpty(bizFormId)) {
                        response.getWriter().write(ERROR_TIP_ILLEGALPARAM);
                        response.getWriter().flush();
                        return;
                    }
                    boolean isLongUrlTimeoutEnable = isLongUrlTimeoutEnable(request);
                    if (isLongUrlTimeoutEnable) {
                        if (isLongUrlTimeout(request, response, loginConfigNumber, accountId)) {
                            return;
                        }
                    }
                    Cookie hrUserCookie = HrFilterUtil.getHrUserCookie(request);
                    if (hrUserCookie != null) {
                        String cookieValue = hrUserCookie.getValue();
                        HrUserSessionVO hrUserSessionVO = HrUserCacheUtil.getCacheHrUserVO(accountId, cookieValue);
                        if (hrUserSessionVO == null) {
                            //缓存中获取不到CacheHrUserVO,证明已过期或者非法链接
                            HrFilterUtil.removeCookieAndSession(request, response, hrUserCookie.getName(), cookieValue);
                            // With no usable session, the chain renders the common-login page so
                            // the user can log in again.
                            filterChain.doFilter(servletRequest, servletResponse);
                            return;
                        } else {
                            //验证用户信息一致性
                            if (hrUserSessionVO.getAccountId().equals(accountId) && hrUserSessionVO.getLoginConfigNumber().equals(loginConfigNumber) && hrUserSessionVO.getBizUserId().equals(bizUserId)) {
                                //缓存中hr用户信息与链接上一致
                                String bizCustomParam = HrFilterUtil.xssEncode(request.getParameter("bizCustomParam"));
                                String bizFormPageUrl = getBizFormPageUrl(request, accountId, loginConfigNumber, hrUserSessionVO.getBizFormId(), bizUserId, bizCustomParam);
                                response.sendRedirect(bizFormPageUrl);
                                return;
                            } else {
                                //cookie里用户信息与链接上的用户信息不一致,不重新使用用户信息,清除后继续登录流程
                                HrFilterUtil.removeCookieAndSession(request, response, hrUserCookie.getName(), cookieValue);
                                filterChain.doFilter(servletRequest, servletResponse);
                                return;
                            }
                        }
                    } else {
                        //转发到登录页面
                        filterChain.doFilter(servletRequest, servletResponse);
                        return;
                    }
                } else if (formId.equals(loginConfigDTO.getRedirectFormId())) {
                    //需要验证登录用户和重定向参数是否对应，不对应需要重新登录
                    boolean isLongUrlTimeoutEnable = isLongUrlTimeoutEnable(request);
                    if (isLongUrlTimeoutEnable) {
                        if (isLongUrlTimeout(request, response, loginConfigNumber, accountId)) {
                            return;
                        }
                    }
                    Cookie hrUserCookie = HrFilterUtil.getHrUserCookie(request);
                    //判断用户信息
                    if (hrUserCookie != null) {
                        //长链有效且cookie存在,比较缓存中用户信息与链接上的用户信息
                        String loginPageUrl = getLoginPageUrl(request, loginConfigDTO);
                        String cookieValue = hrUserCookie.getValue();
                        HrUserSessionVO hrUserSessionVO = HrUserCacheUtil.getCacheHrUserVO(accountId, hrUserCookie.getValue());
                        if (hrUserSessionVO == null) {
                            HrFilterUtil.removeCookieAndSession(request, response, hrUserCookie.getName(), cookieValue);
                            response.sendRedirect(loginPageUrl);
                            return;
                        } else {
                            if (hrUserSessionVO.getAccountId().equals(accountId) && hrUserSessionVO.getLoginConfigNumber().equals(loginConfigNumber) && hrUserSessionVO.getBizUserId().equals(bizUserId)) {
                                //合法,继续业务流程
                                filterChain.doFilter(servletRequest, servletResponse);
                            } else {
                                //cookie里用户信息与链接上的用户信息不一致,不重新使用用户信息,跳转登录页面重新登录
                                HrFilterUtil.removeCookieAndSession(request, response, hrUserCookie.getName(), cookieValue);
                                response.sendRedirect(loginPageUrl);
                                return;
                            }
                        }
                    } else {
                        //用业务上传的登录配置号和accountId跳转登录页面.
                        String loginPageUrl = getLoginPageUrl(request, loginConfigDTO);
                        response.sendRedirect(loginPageUrl);
                        return;
                    }
                } else {
                    //非登录页且非配置的重定向页面,视为非法链接
                    response.getWriter().write(ERROR_TIP_ILLEGALPARAM);
                    response.getWriter().flush();
                    return;
                }
            }
        }catch (Exception ex){
            LOGGER.error("MobileHtmlFilterError:", ex);
            KDException kdException = new KDException(LoginErrorCode.loginBizException, new Object[]{Resources.getString("系统错误，请联系系统管理员！\n", "LoginFilter_3", "bos-login", new Object[0]) + ex.getMessage()});
            final String resp = LoginUtils.getLoginResponse(String.valueOf(kdException.getErrorCode().getCode()), kdException.getMessage());

            try {
                ActionUtil.writeResponseJson(servletResponse, resp);
            } catch (Exception e) {
                // The catch parameter is effectively final, so rethrowing it keeps the method's
                // declared IOException and ServletException.
                throw ex;
            }
        }
    }

    /**
     * Looks up the stored long-link record for this request and redirects to the expiry form with
     * timeout=true when the record has no expiry time or the expiry has passed. For example, an
     * expiry of 10:00 checked at 10:05 means before() is true, so the method redirects and returns
     * true. When it returns true, the response is already committed and the caller must stop.
     */
    private boolean isLongUrlTimeout(HttpServletRequest request, HttpServletResponse response, String loginConfigNumber, String accountId) throws IOException {
        //判断长链时效
        String safeuriExpiryUrl = HrFilterUtil.getFormUrlByGuest(request, accountId, "hbss_safeuriexpiry", loginConfigNumber) + "&" + "timeout=true";
        SafeUrlDTO safeUrlDTO = getSafeUrlDTO(request, response, loginConfigNumber, accountId);
        Date expiryTime = safeUrlDTO.getExpiryTime();
        if (expiryTime == null) {
            response.sendRedirect(safeuriExpiryUrl);
            return true;
        }
        if (safeUrlDTO.getExpiryTime().before(new Date())) {
            //长链失效
            response.sendRedirect(safeuriExpiryUrl);
            return true;
        }
        return false;
    }

    /**
     * Builds the guest URL of the business form and appends loginConfigNumber, bizUserId, an
     * optional CRLF-filtered bizCustomParam and the context language. A guest context is created
     * first when none exists, because the language is read from RequestContext.
     */
    private String getBizFormPageUrl(HttpServletRequest request, String accountId, String loginConfigNumber, String formId, String bizUserId, String bizCustomParam) {
        String queryParam = "&loginConfigNumber=" + loginConfigNumber + "&bizUserId=" + bizUserId;
        if (StringUtils.isNotEmpty(bizCustomParam)) {
            bizCustomParam = HrFilterUtil.crlfFilter(bizCustomParam);
            queryParam += "&bizCustomParam=" + bizCustomParam;
        }
        if (RequestContext.get() == null) {
            createGuestRequestContext(request, null);
        }
        return HrFilterUtil.getFormUrlByGuest(request, accountId, formId, loginConfigNumber) + queryParam + "&language=" + RequestContext.get().getLang().toString();
    }

    /**
     * Only the exact, case-sensitive string true passes. An empty value, TRUE or false writes the
     * illegal-parameter text and returns false.
     */
    private boolean isNeedResetValid(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String needReset = LoginUtils.getParamerter(request, "needReset");
        if(StringUtils.isEmpty(needReset)) {
            response.getWriter().write(ERROR_TIP_ILLEGALPARAM);
            response.getWriter().flush();
            return false;
        }
        if(! needReset.equals("true")){
            response.getWriter().write(ERROR_TIP_ILLEGALPARAM);
            response.getWriter().flush();
            return false;
        }else {
            return true;
        }
    }

    /**
     * The userId parameter must equal Guest exactly. Anything else, including an empty value, is
     * rejected with the illegal-parameter text.
     */
    private boolean isUserIdValid(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String userId = LoginUtils.getParamerter(request, "userId");
        if(StringUtils.isEmpty(userId)){
            response.getWriter().write(ERROR_TIP_ILLEGALPARAM);
            response.getWriter().flush();
            return false;
        }
        if(! userId.equals("Guest") ) {
            response.getWriter().write(ERROR_TIP_ILLEGALPARAM);
            response.getWriter().flush();
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the mobile link from accountId, loginConfigNumber, bizUserId and bizCustomParam,
     * then asks the hbss safe-URL service for that link's stored details. The lookup therefore
     * depends on these parameters matching the ones used when the link was generated.
     */
    private SafeUrlDTO getSafeUrlDTO(HttpServletRequest request, HttpServletResponse response, String loginConfigNumber, String accountId) {
        if (RequestContext.get() == null) {
            createGuestRequestContext(request, response);
        }
        String bizUserId = HrFilterUtil.xssEncode(request.getParameter("bizUserId"));
        String bizCustomParam = HrFilterUtil.xssEncode(request.getParameter("bizCustomParam"));
        String dbMobileHtmlUrl = HrGuestUrlUtil.getMobileHtmlUrl(accountId, loginConfigNumber, bizUserId, bizCustomParam);
        return (SafeUrlDTO) DispatchServiceHelper.invokeBizService("hrmp", "hbss", "IHBSSSafeUrlService", "getLongUrlDetail", new Object[]{dbMobileHtmlUrl});
    }

    private boolean isLongUrlTimeoutEnable(HttpServletRequest request) {
        // The setting is read per tenant, using the tenant code resolved from the request.
        String longUrlTimeoutEnable = SystemPropertyUtils.getProptyByTenant("kd.hr.guest.longurltimeout.enable", RevProxyUtil.getTenantCode(request));
        if (StringUtils.isEmpty(longUrlTimeoutEnable)) {
            // A missing or empty setting enables the expiry check by default.
            longUrlTimeoutEnable = "true";
        }
        // parseBoolean ignores case, so TRUE enables the check, while any other text such as yes
        // disables it.
        return Boolean.parseBoolean(longUrlTimeoutEnable);
    }

    /**
     * Builds the guest URL of the mobile common-login form. bizFormId is set to the config's
     * redirect form, so a successful login comes back through the redirect-form branch of
     * doFilter. Both loginConfigNumber and bizUserId are CRLF-filtered and then XSS-encoded before
     * being appended.
     */
    private String getLoginPageUrl(HttpServletRequest request, LoginConfigDTO loginConfigDTO) {
        String formId = HrLoginConstants.COMMONLOGIN_FORMID_MOBILE;
        String loginConfigNumber = HrFilterUtil.xssEncode(HrFilterUtil.crlfFilter(request.getParameter("loginConfigNumber")));
        String bizUserId = HrFilterUtil.xssEncode(HrFilterUtil.crlfFilter(request.getParameter("bizUserId")));
        String queryParam = "&loginConfigNumber=" + loginConfigNumber + "&bizFormId=" + loginConfigDTO.getRedirectFormId() + "&bizUserId=" + bizUserId;
        String bizCustomParam = HrFilterUtil.xssEncode(request.getParameter("bizCustomParam"));
        if (StringUtils.isNotEmpty(bizCustomParam)) {
            bizCustomParam = HrFilterUtil.crlfFilter(bizCustomParam);
            queryParam += "&bizCustomParam=" + bizCustomParam;
        }
        // The account here is resolved from the request itself, not from the accountId parameter
        // that doFilter checked.
        Account currentCenter = HrFilterUtil.getCurrentAccount(request);
        String langCode = loginConfigDTO.getLangCode();
        String language = HrFilterUtil.xssEncode(request.getParameter("language"));
        // The config's language code is used unless the request has a language parameter, in which
        // case the language LoginLangUtils resolves from the request wins.
        if (StringUtils.isNotEmpty(language)) {
            langCode = LoginLangUtils.getLoginLanguage(request).toString();
        }

        return HrFilterUtil.getFormUrlByGuest(request, currentCenter.getAccountId(), formId, loginConfigNumber) + queryParam + "&language=" + langCode;
    }

    /**
     * Without a global session id, the guest context comes from LoginUtils, with the HrFilterUtil
     * variant as a fallback if LoginUtils left none. With a session id, the HrFilterUtil variant
     * is used directly. Either way a context must exist afterwards, because a new trace id is then
     * written into it.
     */
    private void createGuestRequestContext(HttpServletRequest request, HttpServletResponse response) {
        String globalSessionId = HrFilterUtil.getKDGlobalSessionId(request);
        if (StringUtils.isEmpty(globalSessionId)) {
            Account currentCenter = HrFilterUtil.getCurrentAccount(request);
            LoginUtils.createGuestRequestContext(request, currentCenter);
            if (RequestContext.get() == null) {
                HrFilterUtil.createGuestRequestContext(request, globalSessionId);
            }
            globalSessionId = RequestContext.get().getGlobalSessionId();
        } else {
            HrFilterUtil.createGuestRequestContext(request, globalSessionId);
        }
        //防止转发后没有traceId
        RequestContext.get().setTraceId(TraceIdUtil.createTraceIdString());
    }


    /**
     * The filter keeps no instance state, so there is nothing to set up or release.
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void destroy() {

    }

}
