/*
 * Resolves a short link under /hr into its stored original link and redirects the browser to the
 * expiry page, the original link, the login page or the business form page. doFilter first
 * installs a guest request context, then asks the hbss safe-URL service for the long link and
 * parses its query into loginConfigNumber, bizUserId and bizCustomParam. When a login config is
 * named, a cookie-backed cached user session decides between the form page and the login page.
 * getLoginPageUrl and getBizFormPageUrl build those target URLs, and createGuestContext must run
 * before anything reads RequestContext.
 */
package kd.bos.ext.hr.web.filter;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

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
import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.exception.KDException;
import kd.bos.exception.LoginErrorCode;
import kd.bos.ext.hr.web.constant.HrLoginConstants;
import kd.bos.ext.hr.web.dto.LoginConfigDTO;
import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import kd.bos.ext.hr.web.util.HrFilterUtil;
import kd.bos.ext.hr.web.util.HrGuestUrlUtil;
import kd.bos.ext.hr.web.util.HrUserCacheUtil;
import kd.bos.ext.hr.web.util.SafeUriUtil;
import kd.bos.ext.hr.web.vo.HrUserSessionVO;
import kd.bos.instance.Instance;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.lang.LoginLangUtils;
import kd.bos.login.utils.LoginUtils;
import kd.bos.login.utils.SessionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.session.SessionInfo;
import kd.bos.util.NetAddressUtils;
import kd.bos.util.RevProxyUtil;
import kd.bos.util.StringUtils;
import kd.bos.util.resource.Resources;

/**
 * 短链过滤器：将短链还原为原始链接，并按登录配置跳转到登录页或单据页
 */
public class SafeUriFilter implements Filter {
    private final static Log LOGGER = LogFactory.getLog(SafeUriFilter.class);

    /**
     * No setup is needed; the filter keeps no state besides the logger.
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        String requestURI = HrFilterUtil.getURI(servletRequest);
        try {
            String accountParam = request.getParameter("a");
            // Only requests whose URI starts with "/hr" and that carry a non-empty "a" parameter
            // are examined, for example "/hr/s/xyz?a=100"; all other requests go straight down the
            // chain.
            boolean isSafeUriDo = requestURI.startsWith("/hr") && StringUtils.isNotEmpty(accountParam);
            if (!isSafeUriDo) {
                filterChain.doFilter(servletRequest, servletResponse);
                return;
            }

            // A URI that passes the prefix test but is not recognised as a short link is also
            // passed through untouched.
            boolean isSafeUri = SafeUriUtil.isSafeUri(requestURI);
            if (!isSafeUri) {
                filterChain.doFilter(servletRequest, servletResponse);
                return;
            }

            //创建guest session
            createGuestContext(request);
            // The account id is read back from the context that createGuestContext just installed,
            // so it must be called first or RequestContext.get() has nothing for this request.
            String accountId = RequestContext.get().getAccountId();

            //查询uri串
            String uri = requestURI + "?a=" + accountId;
            LOGGER.info("querySafeUrlService start,uri={}", uri);
            // The lookup key is the request path plus the account, e.g. "/hr/s/xyz" with account
            // "100" becomes "/hr/s/xyz?a=100".
            SafeUrlDTO safeUrlDTO = (SafeUrlDTO) DispatchServiceHelper.invokeBizService("hrmp", "hbss", "IHBSSSafeUrlService", "shortToLong", new Object[]{uri});
            LOGGER.info("querySafeUrlService end,safeUrlDTO={}", safeUrlDTO);
            Date expiryTime = safeUrlDTO.getExpiryTime();
            String originUrl = safeUrlDTO.getOriginUrl();
            // An empty original link has no query to read a login config from, so the expiry form
            // is chosen with a null config number.
            if (StringUtils.isEmpty(originUrl)) {
                // 原始链接为空，跳转过期页面
                String formId = HrFilterUtil.getClientUrlExpiryFormId(request, null);
                response.sendRedirect(HrFilterUtil.getFormUrlByGuest(request, accountId, formId, null));
                return;
            }
            String urlQuery;
            //兼容移动端url，只取其查询串
            if (originUrl.contains(HrLoginConstants.HTMLPATH_MOBILE)) {
                // For mobile links only the query part of the full URL is parsed, while other
                // links are split as they are.
                URL netURL = new URL(originUrl);
                urlQuery = netURL.getQuery();
            } else {
                urlQuery = originUrl;
            }
            // Pairs are split on "&" and then "=", so a missing key later yields null from the
            // map.
            Map<String, String> queryParamMap = HrFilterUtil.split("&", "=", urlQuery);
            String loginConfigNumber = queryParamMap.get("loginConfigNumber");
            String bizUserId = queryParamMap.get("bizUserId");
            String bizCustomParam = queryParamMap.get("bizCustomParam");

            // 过期表单链接
            String formId = HrFilterUtil.getClientUrlExpiryFormId(request, loginConfigNumber);
            String expiryPageUrl = HrFilterUtil.getFormUrlByGuest(request, accountId, formId, loginConfigNumber);
            // An expiry time equal to the current instant counts as expired, since after() is
            // strict.
            boolean isAfter = expiryTime.after(new Date());
            if (!isAfter) {
                // 当前时间晚于过期时间，过期
                LOGGER.info("uri is expired,uri={}", uri);
                response.sendRedirect(expiryPageUrl);
                return;
            }

            LOGGER.info("Got originUrl: [{}], urlQuery: [{}], queryParamMap: [{}].", originUrl, urlQuery, queryParamMap);

            // With no login config the user is sent straight to the original link and no cookie or
            // session is checked.
            if (StringUtils.isEmpty(loginConfigNumber)) {
                //无登录配置，直接跳转原始链接
                response.sendRedirect(originUrl);
                return;
            }

            //加载登录配置，跳转到登录界面
            LoginConfigDTO loginConfigDTO = (LoginConfigDTO) DispatchServiceHelper.invokeBizService("hrmp", "hbss", "IHBSSLoginService", "getHrLoginConfig", new Object[]{loginConfigNumber});
            if (loginConfigDTO == null) {
                // The config number is URL-encoded before being written into the plain response
                // body.
                response.getWriter().write("loginConfig not found,number=" + URLEncoder.encode(loginConfigNumber, StandardCharsets.UTF_8.toString()));
                response.getWriter().flush();
                return;
            }

            String loginPageUrl = getLoginPageUrl(request, loginConfigDTO, queryParamMap, loginConfigNumber);

            //验证cookie
            Cookie hrUserCookie = HrFilterUtil.getHrUserCookie(request);
            if (hrUserCookie == null) {
                //cookie不存在，转登录页面
                response.sendRedirect(loginPageUrl);
                return;
            }

            String cookieValue = hrUserCookie.getValue();
            // The cached session is keyed by account id and cookie value.
            HrUserSessionVO hrUserSessionVO = HrUserCacheUtil.getCacheHrUserVO(accountId, cookieValue);
            if (hrUserSessionVO == null) {
                //缓存中无用户会话
                HrFilterUtil.removeCookieAndSession(request, response, hrUserCookie.getName(), cookieValue);
                response.sendRedirect(loginPageUrl);
            } else if (
                    //校验是否是同一个用户
                    hrUserSessionVO.getAccountId().equals(accountId)
                            && hrUserSessionVO.getLoginConfigNumber().equals(loginConfigNumber)
                            && hrUserSessionVO.getBizUserId().equals(bizUserId)
            ) {
                // 跳转单据页面
                String bizFormPageUrl = getBizFormPageUrl(request, accountId, loginConfigNumber, hrUserSessionVO.getBizFormId(), bizUserId, bizCustomParam);
                response.sendRedirect(bizFormPageUrl);
            } else {
                HrFilterUtil.removeCookieAndSession(request, response, hrUserCookie.getName(), cookieValue);
                //登录校验失败，跳转到登录界面
                response.sendRedirect(loginPageUrl);
            }

        } catch (Exception ex) {
            // Any failure is turned into a JSON login-error response that holds the localized
            // system-error text followed by the exception message.
            LOGGER.error("SafeUriFilterError:", ex);
            KDException kdException = new KDException(LoginErrorCode.loginBizException,
                    new Object[]{(Resources.getString("系统错误，请联系系统管理员！\n", "LoginFilter_3", "bos-login", new Object[0])) + ex.getMessage()});
            String resp = LoginUtils.getLoginResponse(String.valueOf(kdException.getErrorCode().getCode()), kdException.getMessage());
            try {
                ActionUtil.writeResponseJson(servletResponse, resp);
            } catch (Exception ignored) {
                // If even writing that JSON fails, the original exception is thrown instead of the
                // write failure.
                throw ex;
            }
        }
    }

    /**
     * Builds the guest login form URL for the client type. It adds the login config, the redirect
     * form, the business user, any custom parameter and a language resolved in three steps, each
     * able to replace the one before.
     */
    private String getLoginPageUrl(HttpServletRequest request, LoginConfigDTO loginConfigDTO, Map<String, String> queryParamMap, String loginConfigNumber) {
        String loginFormId = HrFilterUtil.getClientCommonLoginFormId(request, loginConfigNumber);

        // The web login form takes the config's PC redirect form; every other login form takes the
        // general redirect form.
        String redirectFormId = loginFormId.equals(HrLoginConstants.COMMONLOGIN_FORMID_WEB) ? loginConfigDTO.getPcRedirectFormId() : loginConfigDTO.getRedirectFormId();
        // Each fragment begins with "&" and is appended directly after the URL from
        // getFormUrlByGuest; a missing bizUserId appears as the text "null".
        String queryParam = "&loginConfigNumber=" + loginConfigDTO.getLoginConfigNumber() +
                "&bizFormId=" + redirectFormId +
                "&bizUserId=" + queryParamMap.get("bizUserId");
        String bizUserId = queryParamMap.get("bizUserId");
        String bizCustomParam = queryParamMap.get("bizCustomParam");

        if (StringUtils.isNotEmpty(bizCustomParam)) {
            // CR and LF handling is applied before the user-supplied value is placed into a
            // redirect URL.
            bizCustomParam = HrFilterUtil.crlfFilter(bizCustomParam);
            queryParam += "&bizCustomParam=" + bizCustomParam;
        }

        Account currentCenter = HrFilterUtil.getCurrentAccount(request);
        String langCode = loginConfigDTO.getLangCode();
        // The mobile HTML URL for the same account, config and user is rebuilt so its stored
        // details can supply a "language" entry that overrides the config's language code.
        String htmlUriParam = HrGuestUrlUtil.getMobileHtmlUrl(currentCenter.getAccountId(), loginConfigDTO.getLoginConfigNumber(), bizUserId, bizCustomParam);
        SafeUrlDTO safeUrlDTO = (SafeUrlDTO) DispatchServiceHelper.invokeBizService("hrmp", "hbss", "IHBSSSafeUrlService", "getLongUrlDetail", new Object[]{htmlUriParam});
        if (null != safeUrlDTO) {
            String params = safeUrlDTO.getParams();
            if (null != params && !"".equals(params.trim())) {
                Map<String, Object> paramMap = SerializationUtils.fromJsonString(params, Map.class);
                if (null != paramMap && paramMap.containsKey("language")) {
                    langCode = (String) paramMap.get("language");
                }
            }
        }
        String language = HrFilterUtil.xssEncode(request.getParameter("language"));
        // A non-empty "language" request parameter overrides both earlier sources, and the value
        // used comes from LoginLangUtils rather than from the raw parameter.
        if (StringUtils.isNotEmpty(language)) {
            langCode = LoginLangUtils.getLoginLanguage(request).toString();
        }
        return HrFilterUtil.getFormUrlByGuest(request, currentCenter.getAccountId(), loginFormId, loginConfigNumber) + queryParam + "&language=" + langCode;
    }


    /**
     * Builds the business form URL for a user whose session matched. The language comes from the
     * guest context created for this request.
     */
    private String getBizFormPageUrl(HttpServletRequest request, String accountId, String loginConfigNumber, String formId, String bizUserId, String bizCustomParam) {
        String queryParam = "&loginConfigNumber=" + loginConfigNumber +
                "&bizUserId=" + bizUserId;
        if (StringUtils.isNotEmpty(bizCustomParam)) {
            // The same CR and LF handling as on the login page URL is applied to the custom
            // parameter.
            bizCustomParam = HrFilterUtil.crlfFilter(bizCustomParam);
            queryParam += "&bizCustomParam=" + bizCustomParam;
        }

        return HrFilterUtil.getFormUrlByGuest(request, accountId, formId, loginConfigNumber) +
                queryParam + "&language=" + RequestContext.get().getLang().toString();
    }

    /**
     * Installs a guest RequestContext for the account named by "a" and the language named by "l".
     * The session id is derived from the resolved account, tenant, language and remote host.
     */
    private void createGuestContext(HttpServletRequest request) {
        //构造guest上下文
        String tenantId = RevProxyUtil.getTenantId(request);
        String accountId = LoginUtils.getParamerter(request, "a");
        // The account is resolved together with the tenant id taken from the reverse-proxy
        // request, and the later steps use its ids rather than the raw parameter.
        Account currentCenter = AccountUtils.getCorrectAccount(accountId, tenantId);
        Lang lang = LoginLangUtils.getLang(LoginUtils.getParamerter(request, "l"));
        String address = NetAddressUtils.getRemoteHost(request);
        String sessionId = LoginUtils.getGuestSessionId(currentCenter.getAccountId(), currentCenter.getTenantId(), lang, address);
        SessionInfo sessionInfo = SessionUtils.getGuestSessionData(Instance.getClusterName(), currentCenter.getTenantId(), currentCenter.getAccountId(), lang);
        RequestContextCreator.create(request, sessionId, sessionInfo);
    }

    /**
     * No resources are held, so there is nothing to release.
     */
    @Override
    public void destroy() {

    }
}
