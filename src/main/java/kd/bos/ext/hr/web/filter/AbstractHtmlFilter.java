/*
 * Guards guest-facing HR pages: it checks the link parameters, loads the login configuration
 * through a remote business service, and rejects expired long links. It then uses the HR user
 * session cookie and its cached session to redirect to the business page or the login page, or to
 * pass the request down the chain. doFilter drives every step and stops at the first check that
 * writes an error or sends a redirect. The thread-bound RequestContext is shared state: a guest
 * context must exist before the remote calls, doFilter clears it after loading the config, and
 * getSafeUrlDTO rebuilds it when absent.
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

import kd.bos.context.RequestContext;
import kd.bos.dc.api.model.Account;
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
import kd.bos.login.utils.SystemPropertyUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.trace.util.TraceIdUtil;
import kd.bos.util.RevProxyUtil;
import kd.bos.util.StringUtils;

import org.eclipse.jetty.server.Request;

/**
 * 页面访客路由
 */
public abstract class AbstractHtmlFilter implements Filter, HtmlFitlerService {

	private static final Log LOGGER = LogFactory.getLog(AbstractHtmlFilter.class);
	/**
	 * Plain-text bodies written straight to the response when a link parameter is missing or
	 * wrong; the filter then returns without calling the chain.
	 */
	private static final String ERROR_TIP_ILLEGALPARAM = "Illegal link parameter";
	private static final String ERROR_TIP_EMPTYACCOUNTID = "AccountId is necessary";

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {

		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;

		// The parameter name is not fixed here but taken from the shared request meta's formKey,
		// and the value is XSS-encoded before any comparison.
		String formId = HrFilterUtil.xssEncode(request.getParameter(HtmlFacadeFilter.getRequestMeta().formKey));
		LOGGER.info("Got formId: {}.", formId);
		// 删除用户Id
		if (StringUtils.isNotEmpty(formId)) {
			String userId = request.getHeader("userId");
			if (StringUtils.isNotEmpty(userId)) {
				// Drops a "userId" header from the underlying Jetty request's fields, so later
				// handlers cannot pick up a caller-supplied user id. This runs only when a form id
				// is present.
				Request.getBaseRequest(request).getMetaData().getFields().remove("userId");
			}
		}
		// 租户（账号）id
		String accountId = LoginUtils.getParamerter(request, "accountId");
		LOGGER.info("Got accountId: {}.", accountId);
		// Checked before any guest context exists, so a missing account leaves RequestContext
		// untouched.
		if (StringUtils.isEmpty(accountId)) {
			response.getWriter().write(ERROR_TIP_EMPTYACCOUNTID);
			response.getWriter().flush();
			return;
		}

		String bizUserId = HrFilterUtil.xssEncode(request.getParameter("bizUserId"));
		LOGGER.info("Got bizUserId: {}.", bizUserId);
		if (StringUtils.isEmpty(bizUserId)) {
			response.getWriter().write(ERROR_TIP_ILLEGALPARAM);
			response.getWriter().flush();
			return;
		}
		// 注册访客上下文
		createGuestRequestContext(request, null);

		// The guest context from the previous step must already be bound here, because the
		// dispatched "getHrLoginConfig" call runs under the current RequestContext.
		String loginConfigNumber = HrFilterUtil.xssEncode(request.getParameter("loginConfigNumber"));
		LOGGER.info("Got loginConfigNumber: {}.", loginConfigNumber);
		LoginConfigDTO loginConfigDTO = (LoginConfigDTO) DispatchServiceHelper.invokeBizService("hrmp", "hbss",
				"IHBSSLoginService", "getHrLoginConfig", new Object[] { loginConfigNumber });
		LOGGER.info("Got loginConfigDTO: {}.", loginConfigDTO);
		if (loginConfigDTO == null) {
			response.getWriter().write("loginConfig not found,number=" + URLEncoder.encode(loginConfigNumber, StandardCharsets.UTF_8.toString()));
			response.getWriter().flush();
			return;
		}
		// 清空上下文
		RequestContext.set(null);

		// Built after the context is cleared; the account id placed in this URL comes from
		// HrFilterUtil.getCurrentAccount, not from the accountId parameter.
		String loginPageUrl = getLoginPageUrl(request, loginConfigDTO);
		LOGGER.info("Got loginPageUrl: {}.", loginPageUrl);
		String bizPageUrl = "";

		// Each validator writes its own error body, so a false result only needs a return here;
		// userId is checked before needReset.
		if (!isUserIdValid(request, response)) {
			LOGGER.info("User id is invalid.");
			return;
		}
		if (!isNeedResetValid(request, response)) {
			LOGGER.info("Need reset is invalid.");
			return;
		}

		// 判断是否为统一登录页
		if (formId.equals(getRequestCommonLoginFormId())) {
			String bizFormId = HrFilterUtil.xssEncode(request.getParameter("bizFormId"));
			if (StringUtils.isEmpty(bizFormId)) {
				response.getWriter().write(ERROR_TIP_ILLEGALPARAM);
				response.getWriter().flush();
				return;
			}

			// When it returns true, a redirect to the link-expired page has already been sent, so
			// nothing else may write to the response.
			if (isLongUrlTimeout(request, response, accountId, loginConfigNumber))
				return;

			// 获取用户会话cookie
			Cookie hrUserCookie = HrFilterUtil.getHrUserCookie(request);
			// Only the null state of the cookie is logged, never its value, so session tokens stay
			// out of the logs.
			LOGGER.info("Got hr user cookie: {}.", null == hrUserCookie);
			if (hrUserCookie != null) {
				String cookieValue = hrUserCookie.getValue();
				HrUserSessionVO hrUserSessionVO = HrUserCacheUtil.getCacheHrUserVO(accountId, cookieValue);
				LOGGER.info("Got session vo:{} from cookie: {}.", null == hrUserSessionVO, null == cookieValue);
				// 缓存中没有会话，重新登录
				if (hrUserSessionVO == null) {
					// The cookie points to no cached session, so it is removed along with its
					// session. Interflow requests go to the login page; other requests reach the
					// chain so the login form itself renders.
					HrFilterUtil.removeCookieAndSession(request, response, hrUserCookie.getName(), cookieValue);
					if (HtmlFacadeFilter.getRequestMeta().isInterflow) {
						LOGGER.info("Redirect loginPage with step 1.");
						response.sendRedirect(loginPageUrl);
						return;
					}
					filterChain.doFilter(servletRequest, servletResponse);
					return;
				}
				// 跳转业务页
				if (hrUserSessionVO.getAccountId().equals(accountId)
						&& hrUserSessionVO.getLoginConfigNumber().equals(loginConfigNumber)
						&& hrUserSessionVO.getBizUserId().equals(bizUserId)) {
					// The target form is the bizFormId query parameter, because the requested
					// formId is the common login form itself.
					bizPageUrl = getBizFormPageUrl(request, accountId, loginConfigNumber, bizFormId, bizUserId);
					LOGGER.info("Redirect bizPage: {}.", bizPageUrl);
					response.sendRedirect(bizPageUrl);
					return;
				}
				// cookie信息与url不一致，移除cookie，跳转登录页
				HrFilterUtil.removeCookieAndSession(request, response, hrUserCookie.getName(), cookieValue);
				if (HtmlFacadeFilter.getRequestMeta().isInterflow) {
					LOGGER.info("Redirect loginPage with step 2.");
					response.sendRedirect(loginPageUrl);
					return;
				}
				filterChain.doFilter(servletRequest, servletResponse);
				return;

			}

			// cookie为空，僵尸状态，跳转登录页
			if (HtmlFacadeFilter.getRequestMeta().isInterflow) {
				// For web clients the login URL is also stored in a client cookie under the
				// mobile-to-index tag before redirecting.
				if (getClientType().equals(HrLoginConstants.CLIENTTYPE_WEB)) {
					HrFilterUtil.addClientCookie(request, response, HrLoginConstants.SPECIALTAG_MOBILETOINDEX, loginPageUrl);
				}
				LOGGER.info("Redirect loginPage with step 3.");
				response.sendRedirect(loginPageUrl);
				return;
			}
			filterChain.doFilter(servletRequest, servletResponse);
			return;

		} else {

			// A business form was requested directly, so the session must match the URL before the
			// page may be served.
			if (isLongUrlTimeout(request, response, accountId, loginConfigNumber))
				return;

			// 获取用户会话cookie
			Cookie hrUserCookie = HrFilterUtil.getHrUserCookie(request);
			if (hrUserCookie != null) {
				String cookieValue = hrUserCookie.getValue();
				HrUserSessionVO hrUserSessionVO = HrUserCacheUtil.getCacheHrUserVO(accountId,
						hrUserCookie.getValue());
				LOGGER.info("Got session vo2:{} from cookie: {}.", null == hrUserSessionVO, null == cookieValue);
				// 缓存中没会话，重新登录
				if (hrUserSessionVO == null) {
					// Unlike the login-page branch, a missing cached session here always redirects
					// to login, whatever the interflow flag says.
					HrFilterUtil.removeCookieAndSession(request, response, hrUserCookie.getName(), cookieValue);
					LOGGER.info("Redirect loginPage with step 4.");
					response.sendRedirect(loginPageUrl);
					return;
				}
				// cookie信息与url不一致，移除cookie，跳转登录页
				if (!hrUserSessionVO.getAccountId().equals(accountId)
						|| !hrUserSessionVO.getLoginConfigNumber().equals(loginConfigNumber)
						|| !hrUserSessionVO.getBizUserId().equals(bizUserId)) {
					HrFilterUtil.removeCookieAndSession(request, response, hrUserCookie.getName(), cookieValue);
					LOGGER.info("Redirect loginPage with step 5.");
					response.sendRedirect(loginPageUrl);
					return;
				}
				// Rebuilds the canonical guest URL for the requested form. Interflow requests are
				// redirected to it; otherwise the chain serves the page.
				bizPageUrl = getBizFormPageUrl(request, accountId, loginConfigNumber, formId, bizUserId);
				if (HtmlFacadeFilter.getRequestMeta().isInterflow) {
					if (getClientType().equals(HrLoginConstants.CLIENTTYPE_WEB)) {
						HrFilterUtil.addClientCookie(request, response, HrLoginConstants.SPECIALTAG_MOBILETOINDEX, bizPageUrl);
					}
					LOGGER.info("Redirect bizPage2: {}.", bizPageUrl);
					response.sendRedirect(bizPageUrl);
					return;
				} else {
					filterChain.doFilter(servletRequest, servletResponse);
				}
			} else { // cookie为空，僵尸状态，跳转登录页
				LOGGER.info("Redirect loginPage with step 6.");
				response.sendRedirect(loginPageUrl);
				return;
			}
		}
	}

	/**
	 * Returns true only when the tenant enables the check and an expiry URL came back, and only
	 * after that redirect has been sent.
	 */
	private boolean isLongUrlTimeout(HttpServletRequest request, HttpServletResponse response, String accountId,
			String loginConfigNumber) throws IOException {
		if (isLongUrlTimeoutEnable(request)) {
			String expiryUrl = handleLongUrlTimeout(request, response, loginConfigNumber, accountId);
			LOGGER.info("Got expiryUrl: {}.", expiryUrl);
			if (StringUtils.isNotEmpty(expiryUrl)) {
				response.sendRedirect(expiryUrl);
				return true;
			}
		}
		return false;
	}

	private String getRequestCommonLoginFormId() {
		return HtmlFacadeFilter.getRequestMeta().commonLoginFormId;
	}

	/**
	 * 处理长链接失效
	 * 
	 * @param request
	 * @param response
	 * @param loginConfigNumber
	 * @param accountId
	 * @throws IOException
	 */
	private String handleLongUrlTimeout(HttpServletRequest request, HttpServletResponse response,
			String loginConfigNumber, String accountId) throws IOException {

		// 链接过期url
		StringBuilder sb = new StringBuilder();
		// For account A this yields
		// domain+htmlPath+"?userId=Guest&needReset=true&accountId=A&kdcdc=A&<formKey>=<expiry
		// form>&timeout=true".
		sb.append(HrFilterUtil.getDomainContextUrl(request)).append(getHtmlPath()).append("?")
				.append(getFormUriParamByGuest(accountId, getUrlExpiryFormId())).append("&").append("timeout=true");

		String safeuriExpiryUrl = sb.toString();
		SafeUrlDTO safeUrlDTO = getSafeUrlDTO(request, response, loginConfigNumber, accountId);
		Date expiryTime = safeUrlDTO.getExpiryTime();
		// 没有过期时间，视为已过期
		if (expiryTime == null) {
			// The expiry URL is returned on a missing expiry time and on a past one; null means
			// the link is still valid.
			return safeuriExpiryUrl;
		}

		if (safeUrlDTO.getExpiryTime().before(new Date())) {
			return safeuriExpiryUrl;
		} else {
			return null;
		}
	}

	private String getBizFormPageUrl(HttpServletRequest request, String accountId, String loginConfigNumber,
			String formId, String bizUserId) {

		// With number N and user U this begins "&loginConfigNumber=N&bizUserId=U" and is appended
		// after the guest form parameters.
		String queryParam = "&loginConfigNumber=" + loginConfigNumber + "&bizUserId=" + bizUserId;
		String bizCustomParam = HrFilterUtil.xssEncode(request.getParameter("bizCustomParam"));
		if (StringUtils.isNotEmpty(bizCustomParam)) {
			// CRLF filtering runs on the already XSS-encoded value, so no line breaks reach the
			// Location header of the redirect.
			bizCustomParam = HrFilterUtil.crlfFilter(bizCustomParam);
			queryParam += "&bizCustomParam=" + bizCustomParam;
		}
		// 拼接业务页面url
		return HrFilterUtil.getDomainContextUrl(request) + getHtmlPath() + "?"
				+ getFormUriParamByGuest(accountId, formId) + queryParam;
	}

	/**
	 * Passes only for the exact, case-sensitive value "true"; the value "TRUE" fails and writes
	 * the illegal-parameter message.
	 */
	private boolean isNeedResetValid(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// 访客置位标识
		String needReset = LoginUtils.getParamerter(request, "needReset");
		if (StringUtils.isEmpty(needReset)) {
			response.getWriter().write(ERROR_TIP_ILLEGALPARAM);
			response.getWriter().flush();
			return false;
		}
		if (!needReset.equals("true")) {
			response.getWriter().write(ERROR_TIP_ILLEGALPARAM);
			response.getWriter().flush();
			return false;
		}
		return true;
	}

	/**
	 * Passes only for the exact value "Guest", matching what getFormUriParamByGuest writes into
	 * every generated link.
	 */
	private boolean isUserIdValid(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// 访客用户id
		String userId = LoginUtils.getParamerter(request, "userId");
		if (StringUtils.isEmpty(userId)) {
			response.getWriter().write(ERROR_TIP_ILLEGALPARAM);
			response.getWriter().flush();
			return false;
		}
		if (!userId.equals("Guest")) {
			response.getWriter().write(ERROR_TIP_ILLEGALPARAM);
			response.getWriter().flush();
			return false;
		}
		return true;
	}

	private SafeUrlDTO getSafeUrlDTO(HttpServletRequest request, HttpServletResponse response,
			String loginConfigNumber, String accountId) {
		// doFilter clears the context after loading the config, so the remote lookup below needs a
		// guest context again.
		if (RequestContext.get() == null)
			createGuestRequestContext(request, response);
		String bizUserId = HrFilterUtil.xssEncode(request.getParameter("bizUserId"));
		String bizCustomParam = HrFilterUtil.xssEncode(request.getParameter("bizCustomParam"));
		String htmlUriParam = HrFilterUtil.getHtmlUriParam(accountId, loginConfigNumber, bizUserId, bizCustomParam);
		LOGGER.info("Got html uri param: {}.", htmlUriParam);
		SafeUrlDTO safeUrlDTO = (SafeUrlDTO) DispatchServiceHelper.invokeBizService("hrmp", "hbss",
				"IHBSSSafeUrlService", "getLongUrlDetail", new Object[] { htmlUriParam });
		LOGGER.info("Got safeUrlDTO: {}.", safeUrlDTO);
		// The first lookup uses the HTML URI parameters; an empty originUrl means no match, so a
		// second lookup uses the stored mobile HTML URL. The second result is returned even if it
		// is also empty.
		if (StringUtils.isNotEmpty(safeUrlDTO.getOriginUrl()))
			return safeUrlDTO;

		String dbMobileHtmlUrl = HrGuestUrlUtil.getMobileHtmlUrl(accountId, loginConfigNumber, bizUserId,
				bizCustomParam);
		LOGGER.info("Got dbMobileHtmlUrl: {}.", dbMobileHtmlUrl);
		safeUrlDTO = (SafeUrlDTO) DispatchServiceHelper.invokeBizService("hrmp", "hbss", "IHBSSSafeUrlService",
				"getLongUrlDetail", new Object[] { dbMobileHtmlUrl });
		LOGGER.info("Got dbMobileHtmlUrl safeUrlDTO: {}.", safeUrlDTO);
		return safeUrlDTO;
	}

	private boolean isLongUrlTimeoutEnable(HttpServletRequest request) {

		// Read per tenant code from the reverse-proxy request; a missing value defaults to "true",
		// and Boolean.parseBoolean turns any value other than a case-insensitive "true" into
		// false.
		String longUrlTimeoutEnable = SystemPropertyUtils.getProptyByTenant("kd.hr.guest.longurltimeout.enable",
				RevProxyUtil.getTenantCode(request));
		if (StringUtils.isEmpty(longUrlTimeoutEnable))
			longUrlTimeoutEnable = "true";
		LOGGER.info("Got long url timeout enable: {}.", longUrlTimeoutEnable);
		return Boolean.parseBoolean(longUrlTimeoutEnable);
	}

	private String getLoginPageUrl(HttpServletRequest request, LoginConfigDTO loginConfigDTO) {

		String formId = getCommonLoginFormId();
		String loginConfigNumber = HrFilterUtil
				.xssEncode(HrFilterUtil.crlfFilter(request.getParameter("loginConfigNumber")));
		String bizUserId = HrFilterUtil.xssEncode(HrFilterUtil.crlfFilter(request.getParameter("bizUserId")));

		// The web common-login form uses the PC redirect form from the config; any other login
		// form uses the general redirect form.
		String redirectFormId = formId.equals(HrLoginConstants.COMMONLOGIN_FORMID_WEB) ? loginConfigDTO.getPcRedirectFormId()
				: loginConfigDTO.getRedirectFormId();
		String queryParam = "&loginConfigNumber=" + loginConfigNumber + "&bizFormId=" + redirectFormId + "&bizUserId="
				+ bizUserId;
		String bizCustomParam = HrFilterUtil.xssEncode(request.getParameter("bizCustomParam"));
		if (StringUtils.isNotEmpty(bizCustomParam)) {
			bizCustomParam = HrFilterUtil.crlfFilter(bizCustomParam);
			queryParam += "&bizCustomParam=" + bizCustomParam;
		}
		Account currentCenter = HrFilterUtil.getCurrentAccount(request);

		String langCode = loginConfigDTO.getLangCode();
		String language = HrFilterUtil.xssEncode(request.getParameter("language"));
		// A "language" parameter replaces the config's language code with the one LoginLangUtils
		// resolves from the request.
		if (StringUtils.isNotEmpty(language)) {
			langCode = LoginLangUtils.getLoginLanguage(request).toString();
		}

		return HrFilterUtil.getDomainContextUrl(request) + getHtmlPath() + "?"
				+ getFormUriParamByGuest(currentCenter.getAccountId(), formId) + queryParam + "&language=" + langCode;
	}

	/**
	 * 创建访客上下文，如果缓存了则进行复用。
	 *
	 * @param request HttpServletRequest
	 */
	private void createGuestRequestContext(HttpServletRequest request, HttpServletResponse response) {
		// With a global session id, HrFilterUtil builds the context from it. Without one,
		// LoginUtils tries first and HrFilterUtil is the fallback when no context was bound.
		String globalSessionId = HrFilterUtil.getKDGlobalSessionId(request);
		LOGGER.info("Got globalSessionId: {}.", null == globalSessionId);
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
		// Every call stamps a fresh trace id, even when an existing context is reused.
		RequestContext.get().setTraceId(TraceIdUtil.createTraceIdString());
	}

	/**
	 * For account A and form F this returns
	 * "userId=Guest&needReset=true&accountId=A&kdcdc=A&<formKey>=F", which is exactly what
	 * isUserIdValid and isNeedResetValid later require.
	 */
	private String getFormUriParamByGuest(String accountId, String formId) {
		StringBuilder sb = new StringBuilder();
		sb.append("userId=Guest&needReset=true").append("&accountId=").append(accountId).append("&kdcdc=")
				.append(accountId).append("&").append(getFormKey()).append("=").append(formId);
		return sb.toString();
	}

	/**
	 * No init parameters are read; all settings come from the request meta, the tenant properties
	 * and the remote services.
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void destroy() {

	}
}
