/*
 * Lets HR guest users log in and keeps their HR session alive across later requests. A login
 * request under an hr path ending in /auth/login.do gets a guest request context and uses up a
 * one-time cached auth entry. It then writes a per-tenant HR session cookie, caches a session VO
 * and redirects to the business form. Other requests are judged by the Referer query. getConfig.do
 * parameters may be rewritten to swap in a login or expiry form, and cookie-bearing requests are
 * checked against the cached VO. The VO is cached by account ID and session ID: written at login,
 * read and refreshed here.
 */
package kd.bos.ext.hr.web.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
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
import kd.bos.encrypt.Encrypters;
import kd.bos.exception.KDException;
import kd.bos.exception.LoginErrorCode;
import kd.bos.ext.hr.web.constant.HrLoginConstants;
import kd.bos.ext.hr.web.dto.LoginConfigDTO;
import kd.bos.ext.hr.web.dto.LoginOpDTO;
import kd.bos.ext.hr.web.util.HrFilterUtil;
import kd.bos.ext.hr.web.util.HrGuestUrlUtil;
import kd.bos.ext.hr.web.util.HrUserCacheUtil;
import kd.bos.ext.hr.web.vo.HrUserSessionVO;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.lang.LoginLangUtils;
import kd.bos.login.utils.LoginUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.session.SessionManager;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.util.RevProxyUtil;
import kd.bos.util.StringUtils;
import kd.bos.util.resource.Resources;

import org.apache.poi.ss.usermodel.DateUtil;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.util.MultiMap;

public class HrLoginFilter implements Filter {

	private static final Log LOGGER = LogFactory.getLog(HrLoginFilter.class);
	private static final Charset UTF_8 = StandardCharsets.UTF_8;
	/**
	 * Prefix of the HR session cookie name; getHrUserSessionCookieName appends the tenant alias,
	 * so each tenant gets its own cookie.
	 */
	private static final String HR_USER_COOKIE = "KHRSESSIONID";
	private static final String HR_COMMONLOGIN_FORMID = "hbss_commonlogin";
	/**
	 * Threshold in seconds used by isWithinMinute to limit how often the cached session is
	 * rewritten.
	 */
	private static final int MIN_2_SECOND = 60;

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		String requestURI = HrFilterUtil.getURI(servletRequest);
		try {
			// HR user login request
			if (requestURI.contains("hr") && requestURI.contains("/auth/login.do")) {
				String kdGlobalSessionId = HrFilterUtil.getKDGlobalSessionId(request);
				String bizUserId = HrFilterUtil.xssEncode(request.getParameter("bizUserId"));
				// Without a KD global session no guest context can be built, so the request is
				// refused with plain text and never reaches the chain.
				if (kdGlobalSessionId == null) {
					response.getWriter().write("invalidSession,refuse request");
					response.getWriter().flush();
					return;
				} else {
					try {
						// Must run before handleHrUserLogin, which reads the account ID and
						// language from RequestContext.get().
						HrFilterUtil.createGuestRequestContext(request, kdGlobalSessionId);
						LOGGER.info("hrGusetUser create requestContext success,bizUserId={}", bizUserId);
						handleHrUserLogin(request, response);
					} catch (Exception ex) {
						LOGGER.error("HrGuestLoginError.", ex);
					}
				}
				// Login requests never go down the filter chain, whether they succeeded or not.
				return;
			}
			// Redirect to the index url stored in the mobiletoindex cookie
			Cookie mobileToIndexCookie = HrFilterUtil.getCookieByName(request, HrLoginConstants.SPECIALTAG_MOBILETOINDEX);
			boolean isBatchInvokeAction = requestURI.equals("/form/batchInvokeAction.do");
			if (isBatchInvokeAction && mobileToIndexCookie != null) {
				String indexUrl = mobileToIndexCookie.getValue();
				// The cookie is dropped before answering, so only the first batchInvokeAction.do
				// after it is set is redirected.
				HrFilterUtil.removeClientCookie(request, response, HrLoginConstants.SPECIALTAG_MOBILETOINDEX);
				// Mimics the form action protocol: one openUrl action whose url is JSON-quoted,
				// e.g. /index.html becomes
				// [{"p":[{"openStyle":"0","url":"/index.html"}],"a":"openUrl"}].
				String responseBody = "[{\"p\":[{\"openStyle\":\"0\",\"url\":" + JSON.toJSONString(indexUrl)
						+ "}],\"a\":\"openUrl\"}]";
				response.getWriter().write(responseBody);
				response.getWriter().flush();
				return;
			}

			boolean isGetConfigDo = requestURI.equals("/form/getConfig.do");
			if (isGetConfigDo) {
				Map<String, String> queryMap = getRefererQueryParamMap(request);
				// Session timed out: open the url expiry form and drop the HR session cookie
				if (queryMap != null && queryMap.containsKey("timeout")) {
					Request jettyRequest = Request.getBaseRequest(request);
					// Forces Jetty to parse the request parameters, so the query-parameter map
					// read next is filled.
					jettyRequest.getParameterMap();
					MultiMap<String> queryParameterMap = jettyRequest.getQueryParameters();
					String params = HrFilterUtil.crlfFilter(request.getParameter("params"));
					JSONObject jsonObject = JSON.parseObject(params);
					jsonObject.put("formId",
							HrFilterUtil.getClientUrlExpiryFormId(request, queryMap.get("loginConfigNumber")));
					String newParams = JSON.toJSONString(jsonObject);
					// Resetting clears Jetty's merged parameter cache, so code further down the
					// chain that reads params sees the rewritten JSON rather than the original.
					jettyRequest.resetParameters();
					queryParameterMap.remove("params");
					queryParameterMap.put("params", newParams);
					jettyRequest.setQueryParameters(queryParameterMap);
					String tenantAlias = RevProxyUtil.getTenantCode(request);
					String hrUserSessionCookieName = getHrUserSessionCookieName(tenantAlias);
					// With the tenant's HR cookie removed, later requests take the no-cookie
					// branch below instead of the timeout path again.
					HrFilterUtil.removeClientCookie(request, response, hrUserSessionCookieName);
					filterChain.doFilter(servletRequest, servletResponse);
					return;
				}
			}
			Cookie hrUserCookie = HrFilterUtil.getHrUserCookie(request);
			Map<String, String> queryMap = getRefererQueryParamMap(request);
			if (hrUserCookie == null) {
				// Only Referers whose query carries loginConfigNumber are treated as HR pages; any
				// other cookie-less request passes through at the end of this branch.
				if (queryMap != null && queryMap.containsKey("loginConfigNumber")) {
					String referer = request.getHeader("Referer");
					// The Referer is non-empty here, because queryMap could only be built from it.
					URL refererUrl = new URL(referer);
					String refererPath = refererUrl.getPath();
					// Login page itself: swap in the client's common login form and keep the original as bizFormId
					if (isGetConfigDo
							&& queryMap.containsKey(HrFilterUtil.getRequestFormKey(request, refererPath)) && queryMap
									.get(HrFilterUtil.getRequestFormKey(request, refererPath))
									.equals(HrFilterUtil.getRequestCommonLoginFormId(request, refererPath))) {
						Request jettyRequest = Request.getBaseRequest(request);
						jettyRequest.getParameterMap();
						MultiMap<String> queryParameterMap = jettyRequest.getQueryParameters();
						String params = HrFilterUtil.crlfFilter(request.getParameter("params"));
						JSONObject jsonObject = JSON.parseObject(params);
						String originFormId = jsonObject.getString("formId");
						// bizFormId is set only when absent, so a request already rewritten keeps
						// its first business form. E.g. formId hr_a becomes bizFormId hr_a, and
						// formId becomes the client's common login form.
						if (!jsonObject.containsKey("bizFormId")) {
							jsonObject.put("bizFormId", originFormId);
						}
						jsonObject.put("formId",
								HrFilterUtil.getClientCommonLoginFormId(request, queryMap.get("loginConfigNumber")));
						String newParams = JSON.toJSONString(jsonObject);
						jettyRequest.resetParameters();
						queryParameterMap.remove("params");
						queryParameterMap.put("params", newParams);
						jettyRequest.setQueryParameters(queryParameterMap);
						filterChain.doFilter(servletRequest, servletResponse);
						return;
					} else if (queryMap.containsKey(HrFilterUtil.getRequestFormKey(request, refererPath))
							&& !queryMap.get(HrFilterUtil.getRequestFormKey(request, refererPath))
									.equals(HrFilterUtil.getRequestCommonLoginFormId(request, refererPath))) {
						// Business form without an HR session: send the client back to login
						LOGGER.info("Get config missing with loginConfigNumber: {}.",
								queryMap.get("loginConfigNumber"));
						String url = HrFilterUtil.handleSessionTimeout(request, response, filterChain, null,
								queryMap.get("loginConfigNumber"));
						// An empty URL means handleSessionTimeout produced none; the request then
						// ends with no body and the chain is not called.
						if (StringUtils.isNotEmpty(url)) {
						String responseBody = "[{\"p\":[{\"openStyle\":\"0\",\"url\":" + JSON.toJSONString(url)
								+ "}],\"a\":\"openUrl\"}]";
						response.getWriter().write(responseBody);
						response.getWriter().flush();
						}
						return;
					}
				}
				filterChain.doFilter(servletRequest, servletResponse);
				return;
			}
			String cookieValue = hrUserCookie.getValue();
			// The cached session is keyed by the account taken from the global session plus the HR
			// cookie value, the same pair written by handleHrUserLogin.
			String accountId = LoginUtils.getAccountIdFromSession(HrFilterUtil.getKDGlobalSessionId(request));
			HrUserSessionVO hrUserSessionVO = HrUserCacheUtil.getCacheHrUserVO(accountId, cookieValue);
			if (hrUserSessionVO == null) {
				// The Referer may lack a query, so loginConfigNumber can be null here.
				String loginConfigNumber = queryMap == null ? null : queryMap.get("loginConfigNumber");
				LOGGER.info(" Hr user session is missing with loginConfigNumber: {}.", loginConfigNumber);
				String url = HrFilterUtil.handleSessionTimeout(request, response, filterChain, hrUserCookie,
						loginConfigNumber);
				if (StringUtils.isNotEmpty(url)) {
					String responseBody = "[{\"p\":[{\"openStyle\":\"0\",\"url\":" + JSON.toJSONString(url)
							+ "}],\"a\":\"openUrl\"}]";
					response.getWriter().write(responseBody);
					response.getWriter().flush();
				}
			} else {
				// A live session is refreshed before the chain runs, so active users keep
				// extending their expiry.
				updateSessionTimeout(request, cookieValue, hrUserSessionVO);
				filterChain.doFilter(servletRequest, servletResponse);
			}
		} catch (Exception ex) {
			LOGGER.error("HrLoginFilterError:", ex);
			KDException kdException = new KDException(LoginErrorCode.loginBizException,
					new Object[] { Resources.getString("\u7cfb\u7edf\u9519\u8bef\uff0c\u8bf7\u8054\u7cfb\u7cfb\u7edf\u7ba1\u7406\u5458\uff01\n", "LoginFilter_3", "bos-login", new Object[0])
							+ ex.getMessage() });
			String resp = LoginUtils.getLoginResponse(String.valueOf(kdException.getErrorCode().getCode()),
					kdException.getMessage());
			try {
				ActionUtil.writeResponseJson(servletResponse, resp);
			} catch (Exception writeException) {
				throw ex;
			}
		}
	}

	/**
	 * Parses the query of the Referer header into a map.
	 *
	 * @param request
	 * @return the query parameters, or null if there are none
	 * @throws MalformedURLException
	 */
	private Map<String, String> getRefererQueryParamMap(HttpServletRequest request) throws MalformedURLException {
		Map<String, String> queryMap = null;
		String referer = request.getHeader("Referer");
		if (StringUtils.isEmpty(referer)) {
			return queryMap;
		}
		// A Referer that is not an absolute URL makes this constructor throw
		// MalformedURLException, which reaches doFilter's catch.
		URL refererUrl = new URL(referer);
		String query = refererUrl.getQuery();
		// A query without '=' (e.g. ?x) gives null, as does a parse error, which is only logged.
		if (StringUtils.isNotEmpty(query) && query.contains("=")) {
			try {
				queryMap = HrFilterUtil.split("&", "=", query);
			} catch (Exception ex) {
				LOGGER.error("resolveReferQueryError:{}", ex.getMessage());
			}
		}
		return queryMap;
	}

	/**
	 * Extends the HR session timeout, at most once per minute.
	 *
	 * @param request
	 * @param hrSessionId
	 * @param hrUserSessionVO
	 * @throws IOException
	 */
	private void updateSessionTimeout(HttpServletRequest request, String hrSessionId, HrUserSessionVO hrUserSessionVO)
			throws IOException {
		// Writes to the cache only when the last write is at least a minute old, so frequent
		// requests cost a single write per minute.
		boolean isNeedUpdate = !isWithinMinute(hrUserSessionVO.getLastUpdateTime());
		if (isNeedUpdate) {
			hrUserSessionVO.setTimeout(getHrSessionTimeout(request));
			hrUserSessionVO.setLastUpdateTime(System.currentTimeMillis());
			String sessionValue = JSON.toJSONString(hrUserSessionVO);
			// The VO is re-serialized under the same account and session key, replacing the cached
			// copy with the new absolute timeout.
			HrUserCacheUtil.set(hrUserSessionVO.getAccountId(), hrSessionId, sessionValue);
		}
	}

	/**
	 * Logs in an HR user: writes the HR session cookie, caches the session and redirects to the business form.
	 *
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	private void handleHrUserLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String accountId = RequestContext.get().getAccountId();
		String realBizUserId = HrFilterUtil.xssEncode(HrFilterUtil.crlfFilter(request.getParameter("realBizUserId")));
		String bizUserId = HrFilterUtil.xssEncode(HrFilterUtil.crlfFilter(request.getParameter("bizUserId")));
		String randomTag = HrFilterUtil.xssEncode(request.getParameter("randomTag"));
		// The auth info is cached under auth_ plus the request's randomTag and removed right after
		// reading, so a tag works for one login only. A failed removal is just logged.
		String authInfoEncrypt = HrUserCacheUtil.get(accountId, "auth_" + randomTag);
		try {
			// The auth info may only be used once
			HrUserCacheUtil.remove(accountId, "auth_" + randomTag);
		} catch (Exception ex) {
			LOGGER.error("removeHrAuthCacheError,key={}", "auth_" + randomTag);
		}
		String authInfo = Encrypters.decode(authInfoEncrypt);
		// The decoded text must hold at least four '#'-separated parts; fewer throws
		// ArrayIndexOutOfBoundsException, which doFilter's catch logs.
		String[] authInfoArrays = authInfo.split("#");
		// loginType:1=mobile,2-mail,3-username
		String loginType = authInfoArrays[0];
		String loginValue = authInfoArrays[1];
		String maskedLoginValue = authInfoArrays[2];
		LOGGER.info("userId: {},phone or email ={} is logining", bizUserId, maskedLoginValue);
		String verifyCode = authInfoArrays[3];
		// Without a masked value and a verify code nothing is written and no redirect is sent.
		if (StringUtils.isNotEmpty(maskedLoginValue) && StringUtils.isNotEmpty(verifyCode)) {
			boolean isLogin = true;
			// Only telephone and email logins are confirmed by the remote isHrLogin service; a
			// username login keeps isLogin true.
			if (HrLoginConstants.LOGIN_TYPE_TELEPHONE.equals(loginType) || HrLoginConstants.LOGIN_TYPE_EMAIL.equals(loginType)) {
				isLogin = (Boolean) DispatchServiceHelper.invokeBizService("hrmp", "hbss", "IHBSSLoginService",
						"isHrLogin", new Object[] { authInfoEncrypt });
			}
			LOGGER.info("userId={},phone or email ={} isLogin:{}", bizUserId, maskedLoginValue, isLogin);
			// A rejected login returns with no cookie, cache entry or response body.
			if (!isLogin) {
				return;
			}
			// Session ID is the account ID, an underscore and 100 random characters, e.g. 100_ab…;
			// it is both the cookie value and the cache key.
			String hrSessionId = getHrSessionId(RequestContext.get().getAccountId());

			String tenantAlias = RevProxyUtil.getTenantCode(request);
			String hrUserSessionCookieName = getHrUserSessionCookieName(tenantAlias);
			SessionManager.writeCookieData(request, response, hrUserSessionCookieName, hrSessionId);
			String formId = HrFilterUtil.xssEncode(HrFilterUtil.crlfFilter(request.getParameter("form")));
			String loginConfigNumber = HrFilterUtil
					.xssEncode(HrFilterUtil.crlfFilter(request.getParameter("loginConfigNumber")));
			// These parameters are appended to the business form URL built below, so the form
			// receives the login config and user.
			String queryParam = "&loginConfigNumber=" + loginConfigNumber + "&bizUserId=" + bizUserId;
			String bizCustomParam = request.getParameter("bizCustomParam");
			if (StringUtils.isNotEmpty(bizCustomParam)) {
				bizCustomParam = HrFilterUtil.crlfFilter(bizCustomParam);
				queryParam += "&bizCustomParam=" + bizCustomParam;
			}
			HrUserSessionVO hrUserSessionVO = new HrUserSessionVO();
			hrUserSessionVO.setBizUserId(bizUserId);
			hrUserSessionVO.setRealBizUserId(realBizUserId);
			hrUserSessionVO.setLoginType(loginType);
			if (HrLoginConstants.LOGIN_TYPE_TELEPHONE.equals(loginType)) {
				hrUserSessionVO.setPhone(loginValue);
			} else if (HrLoginConstants.LOGIN_TYPE_EMAIL.equals(loginType)) {
				hrUserSessionVO.setEmail(loginValue);
			} else if (HrLoginConstants.LOGIN_TYPE_USERNAME.equals(loginType)) {
				hrUserSessionVO.setUserName(loginValue);
			}
			// Stored so a later timeout can send the user back to the same login page; it throws
			// KDException when the Referer has no usable query.
			String htmlUriParam = getLoginPageUriParam(request);
			hrUserSessionVO.setLoginPageUriParam(htmlUriParam);
			hrUserSessionVO.setLoginClientType(HrFilterUtil.getClientType(request, loginConfigNumber));
			hrUserSessionVO.setTenantId(tenantAlias);
			hrUserSessionVO.setAccountId(accountId);
			hrUserSessionVO.setLoginConfigNumber(loginConfigNumber);
			hrUserSessionVO.setBizFormId(formId);
			hrUserSessionVO.setClientIP(HrFilterUtil.getClientIP(request));
			// Stores an absolute expiry in milliseconds, not a duration; see getHrSessionTimeout.
			hrUserSessionVO.setTimeout(getHrSessionTimeout(request));
			hrUserSessionVO.setLastUpdateTime(System.currentTimeMillis());
			String sessionValue = JSON.toJSONString(hrUserSessionVO);

			HrUserCacheUtil.set(hrUserSessionVO.getAccountId(), hrSessionId, sessionValue);

			// Logs the login as an operation against the user ID derived from realBizUserId and
			// the login type.
			LoginOpDTO loginOpDTO = new LoginOpDTO(HrGuestUrlUtil.transFromUserID(realBizUserId, loginType), HrLoginConstants.OPNAME_LOGIN,
					"login", HrFilterUtil.getClientType(request, loginConfigNumber));

			DispatchServiceHelper.invokeBizService("hrmp", "hbss", "IHBSSLoginService", "insertLoginOpLog",
					new Object[] { loginOpDTO });

			// The business form URL gets the query parameters and the current context language;
			// the browser is redirected there.
			String url = HrFilterUtil.getFormUrlByGuest(request, accountId, formId, loginConfigNumber) + queryParam
					+ "&language=" + RequestContext.get().getLang().toString();
			response.sendRedirect(url);
		}
	}

	/**
	 * Rebuilds the login page URL from the Referer: the page's HTML path, the guest parameters,
	 * then loginConfigNumber, bizFormId, bizUserId, optional bizCustomParam and language.
	 */
	private String getLoginPageUriParam(HttpServletRequest request) throws MalformedURLException {
		String referer = request.getHeader("Referer");
		URL refererUrl = new URL(referer);
		String refererPath = refererUrl.getPath();
		String query = refererUrl.getQuery();
		Map<String, String> queryMap = null;
		if (StringUtils.isNotEmpty(query) && query.contains("=")) {
			try {
				queryMap = HrFilterUtil.split("&", "=", query);
			} catch (Exception ex) {
				LOGGER.error("resolveReferQueryError:{}", ex.getMessage());
			}
		}
		if (null == queryMap) {
			LOGGER.error("HrLoginFilter: QueryMap is null.");
			throw new KDException("HrLoginFilter: QueryMap is null.");
		}
		String loginConfigNumber = queryMap.get("loginConfigNumber");
		LoginConfigDTO loginConfigDTO = (LoginConfigDTO) DispatchServiceHelper.invokeBizService("hrmp", "hbss",
				"IHBSSLoginService", "getHrLoginConfig", new Object[] { loginConfigNumber });
		String accountId = queryMap.get("accountId");
		String formKey = HrFilterUtil.getRequestFormKey(request, refererPath);
		String loginFormId = HrFilterUtil.getRequestCommonLoginFormId(request, refererPath);
		String bizUserId = queryMap.get("bizUserId");

		// A web common login form redirects to the PC form; any other login form uses the mobile
		// redirect form.
		String redirectFormId = loginFormId.equals(HrLoginConstants.COMMONLOGIN_FORMID_WEB) ? loginConfigDTO.getPcRedirectFormId()
				: loginConfigDTO.getRedirectFormId();
		String queryParam = "&loginConfigNumber=" + loginConfigNumber + "&bizFormId=" + redirectFormId + "&bizUserId="
				+ bizUserId;
		String bizCustomParam = queryMap.get("bizCustomParam");
		if (StringUtils.isNotEmpty(bizCustomParam)) {
			bizCustomParam = HrFilterUtil.crlfFilter(bizCustomParam);
			queryParam += "&bizCustomParam=" + bizCustomParam;
		}
		// A language on the request overrides the configured one
		String langCode = loginConfigDTO.getLangCode();
		String language = HrFilterUtil.xssEncode(request.getParameter("language"));
		// The mere presence of a language parameter switches to LoginLangUtils' choice for the
		// request; the raw parameter value itself is not used.
		if (StringUtils.isNotEmpty(language)) {
			langCode = LoginLangUtils.getLoginLanguage(request).toString();
		}
		return HrFilterUtil.getRequestHtmlPath(request, refererPath) + "?"
				+ getFormUriParamByGuest(accountId, formKey, loginFormId) + queryParam + "&language=" + langCode;
	}

	/**
	 * E.g. accountId 100, formKey form and formId f1 give
	 * userId=Guest&needReset=true&accountId=100&form=f1.
	 */
	private String getFormUriParamByGuest(String accountId, String formKey, String formId) {
		StringBuilder sb = new StringBuilder();
		sb.append("userId=Guest&needReset=true").append("&accountId=").append(accountId).append("&").append(formKey)
				.append("=").append(formId);
		return sb.toString();
	}

	@Override
	public void destroy() {
	}

	/**
	 * Elapsed time is truncated to whole seconds. Last update 30 s ago gives 60 - 30 = 30 > 0,
	 * true; 75 s ago gives -15, false. A future timestamp also yields true.
	 */
	private boolean isWithinMinute(long time) {
		long currentTime = System.currentTimeMillis();
		int betweenSecond = (int) ((currentTime - time) / 1000);
		int second = MIN_2_SECOND - betweenSecond;
		return second > 0;
	}

	/**
	 * Returns the expiry time of the HR session, based on the tenant's kd.hr.session.timeout in seconds
	 * (1800 by default).
	 *
	 * @param request
	 * @return
	 */
	private long getHrSessionTimeout(HttpServletRequest request) {
		String tenantAlias = RevProxyUtil.getTenantCode(request);
		// The tenant property is in seconds; "600" gives now plus 600000 ms, and a non-numeric
		// value throws NumberFormatException.
		String sessionTimeout = SystemPropertyUtils.getProptyByTenant("kd.hr.session.timeout", tenantAlias);
		if (StringUtils.isEmpty(sessionTimeout)) {
			sessionTimeout = "1800";
		}
		return System.currentTimeMillis() + Long.parseLong(sessionTimeout) * 1000;
	}

	/**
	 * E.g. tenant t1 gives KHRSESSIONIDt1. Login writes this name and the timeout branch removes
	 * it, so both must agree.
	 */
	private String getHrUserSessionCookieName(String tenantAlias) {
		return HR_USER_COOKIE + tenantAlias;
	}

	private String getHrSessionId(String accountId) {
		return accountId + "_" + StringUtils.randomWord(100);
	}

	/**
	 * Replaces the cached result holder of POI's DateUtil with a fresh ThreadLocal.
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		try {
			// The class is loaded through the thread's context class loader, so it is that
			// loader's DateUtil whose static field is replaced.
			Class<?> clazz = Thread.currentThread().getContextClassLoader().loadClass(DateUtil.class.getName());
			Field field = clazz.getDeclaredField("lastCachedResult");
			if (!field.isAccessible()) {
				field.setAccessible(true);
			}
			// The field is static, so the null target sets it once for all threads; each thread
			// then starts with FALSE.
			field.set(null, ThreadLocal.withInitial(() -> Boolean.FALSE));
		} catch (Exception e) {
			// Failures are only logged, so the filter still initializes.
			LOGGER.error("reflectUpdate lastCachedResult error", e.getMessage());
		}
	}

}
