/*
 * Builds guest sessions, cookies and redirect URLs for an HR login filter. handleSessionTimeout
 * clears the HR cookie and reads the platform's global session cookie. When that session verifies,
 * it binds a RequestContext from the session's attributes and returns a guest re-entry URL. That
 * URL comes from the Referer page when there is one, and otherwise from the client type resolved
 * through getClientType. Client type comes from the login-config record or the user agent, and it
 * picks the html page, the form key and the form ids. Several helpers need a bound RequestContext,
 * and getDomainContextUrl and getClientType create one temporarily when none exists.
 */
package kd.bos.ext.hr.web.util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.ext.hr.web.constant.HrLoginConstants;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.LoginClientEnum;
import kd.bos.login.http.KDHttpServletRequestWrapper;
import kd.bos.login.utils.AgentUtil;
import kd.bos.login.utils.LoginUtils;
import kd.bos.login.utils.SessionUtils;
import kd.bos.login.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.service.web.filter.HttpServletRequestWrapper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;
import kd.bos.session.SessionInfo;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.url.UrlService;
import kd.bos.util.NetAddressUtils;
import kd.bos.util.RevProxyUtil;

import org.eclipse.jetty.server.Request;

public class HrFilterUtil {
	
	private static final Log LOGGER = LogFactory.getLog(HrFilterUtil.class);

	/**
	 * Prefix only: getHrUserSessionCookieName appends the tenant code, so each tenant gets its own
	 * HR session cookie.
	 */
	public static final String HR_USER_COOKIE = "KHRSESSIONID";
	
	public static final String HR_COMMONLOGIN_FORMID ="hbss_commonlogin";

	
	/**
     * Creates the request context from the attributes of the given global session.
     */
    public static void createGuestRequestContext(HttpServletRequest request, String globalSessionId) {
        // Tenant is taken from the request, not from the session's "tenantId" attribute.
        String tenantId = RevProxyUtil.getTenantId(request);
        SessionDAO sessionDAO = SessionDAOFactory.getSessionDAO(globalSessionId);
        Map<String, String> sessionInfoMap = sessionDAO.getAttributesAsMap(new String[] {
                "tenantId", "sandboxId", "language", "userId", "userName", "userOpenId",
                "orgId", "userType", "yzjAppId", "yzjAppTicket", "kdCsrfToken", "accountId",
                "uid", "loginIP", "loginOrg", "client", "accCompanyId", "api3rdAppId",
                "bizPartnerId" });
        String accountId = sessionInfoMap.get("accountId");
        String sandboxId = sessionInfoMap.get("sandboxId");
        String userId = sessionInfoMap.get("userId");
        // orgId defaults to 0 when the attribute is empty, so the context gets "0". A non-numeric
        // value makes parseLong throw NumberFormatException.
        long orgId = 0L;
        if (!StringUtils.isEmpty(sessionInfoMap.get("orgId"))) {
            orgId = Long.parseLong(sessionInfoMap.get("orgId"));
        }
        String lang = sessionInfoMap.get("language");
        String userName = sessionInfoMap.get("userName");
        String userOpenId = sessionInfoMap.get("userOpenId");
        String userType = sessionInfoMap.get("userType");

        String yzjAppId = sessionInfoMap.get("yzjAppId");
        String yzjAppTicket = sessionInfoMap.get("yzjAppTicket");
        String uId = sessionInfoMap.get("uid");
        String loginOrg = sessionInfoMap.get("loginOrg");
        String client = sessionInfoMap.get("client");
        String api3rdAppId = sessionInfoMap.get("api3rdAppId");
        String accCompany = sessionInfoMap.get("accCompanyId");
        SessionInfo si = new SessionInfo();
        si.setTenantId(tenantId);
        si.setSandboxId(sandboxId);
        si.setOrgId(String.valueOf(orgId));
        si.setUserId(userId);
        si.setUserName(userName);
        si.setUserOpenId(userOpenId);
        si.setUserType(userType);
        si.setYzjAppId(yzjAppId);
        si.setYzjAppTicket(yzjAppTicket);
        si.setLanguage(lang);
        si.setUid(uId);
        si.setAccCompany(accCompany);
        si.setAccountId(accountId);
        si.setClient(client);
        // api3rdAppId is copied only for API clients, compared case-insensitively, so "API" also
        // matches.
        if ("api".equalsIgnoreCase(client)) { si.setApi3rdAppId(api3rdAppId); }
        if (loginOrg != null) {
            si.setLoginOrg(loginOrg);
        }
        
        if (kd.bos.util.StringUtils
                    .isNotEmpty(sessionInfoMap.get("bizPartnerId"))) {
            si.setBizPartnerId(sessionInfoMap.get("bizPartnerId"));
        }
        
        // Binds the context to the current thread and request; handleSessionTimeout reads the
        // account id from RequestContext.get() right after this call.
        RequestContextCreator.create(request, globalSessionId, si);
    }
    
    /**
     * Adds a cookie only when both name and value are non-empty. Secure follows the tenant
     * domain's scheme, and the path comes from getCookiePath. No max age is set, so under the
     * Servlet API it lasts for the browser session.
     */
    public static void addClientCookie(HttpServletRequest request,HttpServletResponse response,String cookieName,String cookieValue) {
		if(kd.bos.util.StringUtils.isNotEmpty(cookieName)
				&& kd.bos.util.StringUtils.isNotEmpty(cookieValue)) {
			Cookie newCookie = new Cookie(cookieName,cookieValue);
			String tenantId = RevProxyUtil.getTenantId(request);
			newCookie.setSecure(isSecure(tenantId));
			newCookie.setPath(getCookiePath(tenantId));
			response.addCookie(newCookie);
		}
	}
    
    
    /**
     * 清除cookie
     */
    public static void removeClientCookie(HttpServletRequest request,HttpServletResponse response,String cookieName) {
    		if(kd.bos.util.StringUtils.isNotEmpty(cookieName)) {
    			// Deletes the cookie with max age 0. Path and Secure are derived the same way as
    			// in addClientCookie, so the browser matches and replaces the existing cookie.
    			Cookie newCookie = new Cookie(cookieName,null);
    			String tenantId = RevProxyUtil.getTenantId(request);
    			newCookie.setSecure(isSecure(tenantId));
    			newCookie.setPath(getCookiePath(tenantId));
    			newCookie.setMaxAge(0);
    			response.addCookie(newCookie);
    		}
    }
    
    
    /**
     * 清除cookies 和 session
     */
    public static void removeCookieAndSession(HttpServletRequest request,HttpServletResponse response,String cookieName,String hrGlobalSessionId ) {
    		if(kd.bos.util.StringUtils.isNotEmpty(cookieName)) {
    			removeClientCookie(request,response,cookieName);
    		}
    		if(kd.bos.util.StringUtils.isNotEmpty(hrGlobalSessionId)) {
    			// Prefers the account of the bound context; without one it resolves the account
    			// from the request parameters or the Referer via getCurrentAccount.
    			String accountId = RequestContext.get() != null ? RequestContext.get().getAccountId()
    					: getCurrentAccount(request).getAccountId();
    			HrUserCacheUtil.remove(accountId,hrGlobalSessionId);
    		}
    }
    
   /**
    * Returns a guest redirect URL. It returns "" only after handing the request to the filter
    * chain because no valid global session exists, so callers must not write a redirect for "".
    */
   public static String handleSessionTimeout(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain,
			Cookie hrUserCookie,String loginConfigNumber) throws IOException, ServletException {
		// The stale HR cookie is deleted first, whichever path follows.
		if(hrUserCookie != null){
			removeClientCookie(request,response,hrUserCookie.getName());
		}
        
		String globalSessionId = getKDGlobalSessionId(request);
        if (globalSessionId == null) {
            filterChain.doFilter(request, response);
            return "";
        }
    		
        // After this the context stays bound, so getDomainContextUrl below takes its bound-context
        // branch.
        createGuestRequestContext(request,globalSessionId);
        String accountId = RequestContext.get().getAccountId();
        
        String referer = request.getHeader("Referer");
        // With a Referer the guest returns to the same kind of page. new URL throws
        // MalformedURLException, an IOException, for a bad header, and this method passes it on.
        if(kd.bos.util.StringUtils.isNotEmpty(referer)) {
            URL refererUrl = new URL(referer);
            String query = refererUrl.getQuery();
            Map<String, String> queryMap = null;
            if (kd.bos.util.StringUtils.isNotEmpty(query) && query.contains("=")) {
                try {
                    // A parse failure is only logged; queryMap stays null and no referer
                    // parameters are carried over.
                    queryMap = split("&", "=", query);
                } catch (Exception ex) {
                	LOGGER.error("resolveReferQueryError:{}",ex.getMessage());
                }
            }
        	
        		StringBuilder sb = new StringBuilder();
        		// Example: Referer ".../index.html?form=a&x=1" gives HTMLPATH_INDEX +
        		// "?userId=Guest&needReset=true&accountId=<id>&kdcdc=<id>&form=a". Only the six
        		// listed keys are copied, in a fixed order; x is dropped, and values are appended
        		// as received without encoding.
        		sb.append(getDomainContextUrl(request)+getRequestHtmlPath(request,refererUrl.getPath())+"?userId=Guest&needReset=true").append("&accountId=").
        			append(accountId).append("&kdcdc=").append(accountId);
        		if(queryMap != null){
        			if(queryMap.containsKey("form")){
        				sb.append("&form=").append(queryMap.get("form"));
        			}
        			if(queryMap.containsKey("formId")){
        				sb.append("&formId=").append(queryMap.get("formId"));
        			}
        			if(queryMap.containsKey("loginConfigNumber")){
        				sb.append("&loginConfigNumber=").append(queryMap.get("loginConfigNumber"));
        			}
        			if(queryMap.containsKey("bizUserId")){
        				sb.append("&bizUserId=").append(queryMap.get("bizUserId"));
        			}
        			if(queryMap.containsKey("bizCustomParam")){
        				sb.append("&bizCustomParam=").append(queryMap.get("bizCustomParam"));
        			}
        			if(queryMap.containsKey("language")){
        				sb.append("&language=").append(queryMap.get("language"));
        			}
        		}
        		return sb.toString();
        	}else {
        		// Without a Referer the guest is sent to the URL-expiry form for the resolved
        		// client type.
        		String url = getFormUrlByGuest(request,accountId,getClientUrlExpiryFormId(request,loginConfigNumber),loginConfigNumber);
        		return url;
        	}
	}
    
    /**
     * Returns null when the platform cookie is absent or fails session verification; callers treat
     * null as having no session.
     */
    public static String getKDGlobalSessionId(HttpServletRequest request) {
		String globalSessionId = LoginUtils.getKDCookieValue(request);
		if (!SessionUtils.verifyCookieSession(request, globalSessionId)) {
			globalSessionId = null;
		}
		return globalSessionId;
	}
	
	/**
	 * Looks up the account id in order: the "accountId" parameter, then "a", then the Referer
	 * query's accountId. A blank value counts as missing because it is trimmed before the length
	 * check.
	 */
	public static Account getCurrentAccount(HttpServletRequest request) {
		String tenantId = RevProxyUtil.getTenantId(request);
		String accountId = LoginUtils.getParamerter(request, "accountId");
		if (null == accountId || 0 == accountId.trim().length()) {
			accountId = LoginUtils.getParamerter(request, "a");
		}

		LOGGER.info("Got step1 accountId: {}.", accountId);
		if (null == accountId || 0 == accountId.trim().length()) {
			try {
				Map<String, String> queryMap = getRefererQueryParamMap(request);
				accountId = queryMap != null ? queryMap.get("accountId") : null;
			} catch (MalformedURLException exception) {
				LOGGER.error("Got MalformedURLException exception.", exception);
			}
		}
		LOGGER.info("Got step2 accountId: {}.", accountId);
		return AccountUtils.getCorrectAccount(accountId, tenantId);
	}
	
	/**
	 * Returns null rather than an empty map when there is no Referer, the query has no '=', or
	 * parsing fails. It throws MalformedURLException when the Referer is not a valid URL.
	 */
	public static Map<String, String> getRefererQueryParamMap(HttpServletRequest request)
			throws MalformedURLException {
		Map<String, String> queryMap = null;
		String referer = request.getHeader("Referer");
		if (kd.bos.util.StringUtils.isEmpty(referer)) {
			return queryMap;
		}
		URL refererUrl = new URL(referer);
		String query = refererUrl.getQuery();
		if (kd.bos.util.StringUtils.isNotEmpty(query) && query.contains("=")) {
			try {
				queryMap = split("&", "=", query);
			} catch (Exception ex) {
				LOGGER.info("Got referer: {}.", referer);
				LOGGER.error("resolveReferQueryError", ex);
			}
		}
		return queryMap;
	}
	
	/**
	 * Both separators are regular expressions, as String.split takes them. The limit 2 keeps later
	 * '=' in the value, putIfAbsent keeps the first duplicate, and keys and values are trimmed.
	 * Example "a=1&b=x=y&a=2&c" gives {a=1, b=x=y, c=""}.
	 */
	public static Map<String, String> split(String separatorPattern, String separator, String sequence) {
		Map<String, String> map = new HashMap<>();
		for (String item : sequence.split(separatorPattern)) {
			String[] pair = item.split(separator, 2);
			map.putIfAbsent(pair[0].trim(), pair.length > 1 ? pair[1].trim() : "");
		}
		return map;
	}
    
    /**
     * True only when the tenant's domain context URL has scheme https, in any case. An unparsable
     * URL logs a warning and yields false.
     */
    private static boolean isSecure(String tenantAlias) {
        boolean isSecure = false;
        String domain = UrlService.getDomainContextUrlByTenantCode(tenantAlias);
        try {
            URI url = new URI(domain);
            if ("https".equalsIgnoreCase(url.getScheme())) {
                isSecure = true;
            }
        } catch (URISyntaxException e) {
            LOGGER.warn(e);
        }
        return isSecure;
    }
	
    public static String getCookiePath(String tenantAlias) {
        String root = "/";
        String pathString = SystemPropertyUtils.getProptyByTenant("cookie_domain_path",
                tenantAlias);
        // Example: property " ierp " gives "/ierp"; an empty or missing property gives "/".
        return kd.bos.util.StringUtils.isNotEmpty(pathString) ? root + pathString.trim() : root;
    }
    
    
    /**
     * Removes real CR and LF characters and also the two-character texts backslash-n and
     * backslash-r. Null or empty input gives "". Example: "a\\nb\r" becomes "ab".
     */
    public static String crlfFilter(String inputParam) {
    		if(kd.bos.util.StringUtils.isEmpty(inputParam)) {
    			return "";
    		}
    		inputParam = inputParam.replace("\\n", "");
    		inputParam = inputParam.replace("\n", "");
    		inputParam = inputParam.replace("\\r", "");
    		inputParam = inputParam.replace("\r", "");
    		return inputParam;
    }

    
    /**
     * Values are appended without encoding, so a null accountId or bizUserId appears as "null".
     * bizCustomParam is omitted when empty.
     */
    public static String getHtmlUriParam(String accountId,String loginConfigNumber,String bizUserId,String bizCustomParam) {
    		StringBuilder sb = new StringBuilder();
    		sb.append("accountId=").append(accountId).append("&loginConfigNumber=").append(loginConfigNumber)
    		.append("&bizUserId="+bizUserId);
    		if(kd.bos.util.StringUtils.isNotEmpty(bizCustomParam)) {
    			sb.append("&bizCustomParam="+bizCustomParam);
    		}
    		return sb.toString();
    }
    
    /**
     * True when the URI, with every "context/" removed, starts with index.html in any case, or is
     * empty. With context "/ierp": "/ierp/" and "/ierp/Index.html" give true, "/ierp/mobile.html"
     * gives false. Locale.ENGLISH keeps lower-casing independent of the server locale.
     */
    public static boolean isIndexHTML(HttpServletRequest request) {
    	 boolean isIndexHTML = false;
    	 String path = request.getRequestURI();
     	 String context = request.getContextPath();
         String xpath = null;
         if (path != null) {
             xpath = path.replace(context + "/", "");
         }
         if (xpath != null && xpath.toLowerCase(Locale.ENGLISH).startsWith("index.html")) {
             isIndexHTML = true;
         }
         if (!isIndexHTML && xpath != null && kd.bos.util.StringUtils.isEmpty(xpath)) {
             isIndexHTML = true;
         }
         return isIndexHTML;
    }
    
    /**
     * getClientHtmlPath and getClientFormKey each call getClientType, so the login-config lookup
     * can run twice per URL.
     */
    public static String getFormUrlByGuest(HttpServletRequest request,String accountId,String formId,String loginConfigNumber) {
    		String domainContextUrl = getDomainContextUrl(request);
    		String htmlPath = getClientHtmlPath(request,loginConfigNumber);
    		StringBuilder sb = new StringBuilder();
    		sb.append(domainContextUrl).append(htmlPath).append("?userId=Guest&needReset=true")
    		.append("&accountId=").append(accountId).append("&kdcdc=").append(accountId).append("&")
    		.append(getClientFormKey(request,loginConfigNumber)).append("=").append(formId);
    		return sb.toString();
    }
    
    /**
     * With no bound context, it builds a guest context for the request's account just to resolve
     * the URL, then sets the context to null again. This branch only runs when there was none, so
     * no earlier context is lost.
     */
    public static String getDomainContextUrl(HttpServletRequest request) {
    		if (RequestContext.get() != null) {
    			return UrlService.getDomainContextUrl();
    		} else {
    			Account currentCenter = getCurrentAccount(request);
    			LoginUtils.getClientUserInfo(RevProxyUtil.getTenantId(request));
    			LoginUtils.createGuestRequestContext(request, currentCenter);
    			String url = UrlService.getDomainContextUrl();
    			RequestContext.set(null);
    			return url;
    		}
    }
    
    /**
     * Matches the tenant-specific name built from the tenant code and returns the first cookie
     * with a non-empty value, or null.
     */
    public static Cookie getHrUserCookie(HttpServletRequest request) {
		Cookie[] cookies = request.getCookies();
		if (cookies == null || cookies.length == 0) {
			return null;
		}
		String tenantAlias = RevProxyUtil.getTenantCode(request);
		String hrUserSessionCookieName = getHrUserSessionCookieName(tenantAlias);
		for (Cookie cookie : cookies) {
			if (cookie.getName().equals(hrUserSessionCookieName)
					&& kd.bos.util.StringUtils.isNotEmpty(cookie.getValue())) {
				return cookie;
			}
		}
		return null;
	}
    
	/**
	 * Same rule as getHrUserCookie for any name: an empty name, no cookies or only empty values
	 * give null.
	 */
	public static Cookie getCookieByName(HttpServletRequest request, String cookieName) {
		if (kd.bos.util.StringUtils.isEmpty(cookieName)) {
			return null;
		}
		Cookie[] cookies = request.getCookies();
		if (cookies == null || cookies.length == 0) {
			return null;
		}
		for (Cookie cookie : cookies) {
			if (cookie.getName().equals(cookieName)
					&& kd.bos.util.StringUtils.isNotEmpty(cookie.getValue())) {
				return cookie;
			}
		}
		return null;
	}
    
    
    private static String getHrUserSessionCookieName(String tenantAlias) {
		return HR_USER_COOKIE + tenantAlias;
	}
    
    /**
     * Checks the request types in the order shown and uses the first that matches. For Jetty's
     * Request it takes the original URI, before any internal rewrite. A non-HTTP request fails the
     * last cast with ClassCastException.
     */
    public static String getURI(ServletRequest servletRequest) {
        String uri = null;
        
        String contextPath=null;
        if (servletRequest instanceof KDHttpServletRequestWrapper) {
            KDHttpServletRequestWrapper httpServletRequestWrapper=(KDHttpServletRequestWrapper)servletRequest;
            uri = httpServletRequestWrapper.getRequestURI();
            contextPath=httpServletRequestWrapper.getContextPath();
        } else if (servletRequest instanceof Request) {
            uri = ((Request) servletRequest).getOriginalURI();
            contextPath = ((Request) servletRequest).getContextPath();
        } else if (servletRequest instanceof HttpServletRequestWrapper) {
            uri = ((HttpServletRequestWrapper) servletRequest).getRequestURI();
            contextPath = ((HttpServletRequestWrapper) servletRequest).getContextPath();
        } else {
            uri = ((HttpServletRequest) servletRequest).getRequestURI();
            contextPath = ((HttpServletRequest) servletRequest).getContextPath();
        }
        
        // Drops the query string, then cuts the context path by length. Example:
        // "/ierp/login.do?x=1" with context "/ierp" gives "/login.do".
        uri=uri.split("\\?")[0];
        return uri.substring(contextPath.length());
    }
    
    /**
     * Replaces nine ASCII characters one for one with full-width or typographic look-alikes, so
     * the output has the input's length. Null and empty strings are returned unchanged. Example:
     * "<a href='#'>" becomes "＜a href=‘＃’＞".
     */
    public static String xssEncode(String str) {
    		//仅实现  全角替换半角符号  
    		if(str == null || str.isEmpty()) {
    			return str;
    		}
    		StringBuilder sb = new StringBuilder(str.length() + 16);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '>':
                		sb.append('＞');
                		break;
                case '<':
            			sb.append('＜');
                    break;
                case '\'':
            			sb.append('‘');
                    break;
                case '"':
            			sb.append('“');
                    break;
                case '#':
                	sb.append('＃');
                	break;
                case '&':
                    sb.append('＆');
                    break;
                case '\\':
                	sb.append('＼');
                    break;
                case '(':
                	sb.append('（');
                	break;
                case ')':
                	sb.append('）');
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    
    /**
     * First asks the hbss_loginconfig record with this number. Only a form set on exactly one side
     * decides, for example an empty redirectform with redirectappformid set means web. If both or
     * neither are set, or the number is empty, the user agent decides: WEB maps to web and
     * anything else to mobile.
     */
    public static String getClientType(HttpServletRequest request,String loginConfigNumber) {
        LOGGER.info("Got client type params loginConfigNumber: {}.", loginConfigNumber);
        String result = "";
        if (kd.bos.util.StringUtils.isNotEmpty(loginConfigNumber)) {
            // Saves the caller's context because createGuestRequestContext replaces it; the
            // finally block restores it even if loading throws.
            RequestContext old = RequestContext.get();
            Account currentCenter = getCurrentAccount(request);
            LoginUtils.createGuestRequestContext(request, currentCenter);
            try {
                DynamicObject[] items = BusinessDataServiceHelper.load("hbss_loginconfig", "redirectform,redirectappformid",
                        new QFilter[]{new QFilter("number", "=", loginConfigNumber)});
                LOGGER.info("Got login config data size: {} with loginConfigNumber: {}.", items.length, loginConfigNumber);
                // If several records share the number, only the first one is used.
                if (items.length > 0) {
                    String mobileRedirectForm = items[0].getString("redirectform");
                    String pcRedirectForm = items[0].getString("redirectappformid");
                    LOGGER.info("Got mobileRedirectForm: {} and pcRedirectForm: {}.", mobileRedirectForm, pcRedirectForm);
                    if (kd.bos.util.StringUtils.isEmpty(mobileRedirectForm) && kd.bos.util.StringUtils.isNotEmpty(pcRedirectForm)) {
                        result = HrLoginConstants.CLIENTTYPE_WEB;
                    }
                    if (kd.bos.util.StringUtils.isEmpty(pcRedirectForm) && kd.bos.util.StringUtils.isNotEmpty(mobileRedirectForm)) {
                        result = HrLoginConstants.CLIENTTYPE_MOBILE;
                    }
                }
            } finally {
                RequestContext.set(old);
            }
        }
        LOGGER.info("Got step1 result: {}.", result);
        if (kd.bos.util.StringUtils.isNotEmpty(result)) {
            return result;
        }
        LoginClientEnum loginClientType = AgentUtil.getLoginClientEnumType(request);
        LOGGER.info("Got step2 result: {}.", loginClientType);
        if (loginClientType == LoginClientEnum.WEB) {
            return HrLoginConstants.CLIENTTYPE_WEB;
        } else {
            return HrLoginConstants.CLIENTTYPE_MOBILE;
        }
    }
     
    
    /**
     * Both this method and the two after it call getClientType again, so each call can repeat the
     * config query.
     */
    public static String getClientHtmlPath(HttpServletRequest request,String loginConfigNumber) {
    		String clientType = getClientType(request,loginConfigNumber);
    		if(clientType.equals(HrLoginConstants.CLIENTTYPE_WEB)) {
    			return HrLoginConstants.HTMLPATH_INDEX;
    		}else {
    			return HrLoginConstants.HTMLPATH_MOBILE;
    		}
    }
    
    public static String getClientFormKey(HttpServletRequest request,String loginConfigNumber) {
    		String clientType = getClientType(request,loginConfigNumber);
    		if (clientType.equals(HrLoginConstants.CLIENTTYPE_WEB)) {
    			return HrLoginConstants.FORMID_KEY_WEB;
    		} else {
    			return HrLoginConstants.FORMID_KEY_MOBILE;
    		}
    }
    
    
    public static String getClientCommonLoginFormId(HttpServletRequest request,String loginConfigNumber) {
    		String clientType = getClientType(request,loginConfigNumber);
    		if (clientType.equals(HrLoginConstants.CLIENTTYPE_WEB)) {
    			return HrLoginConstants.COMMONLOGIN_FORMID_WEB;
    		} else {
    			return HrLoginConstants.COMMONLOGIN_FORMID_MOBILE;
    		}
    }
    
    /**
     * Compares with the literal "web": that gives the PC expiry form, and every other type gives
     * the mobile one.
     */
    public static String getClientUrlExpiryFormId(HttpServletRequest request,String loginConfigNumber) {
    		String clientType = getClientType(request,loginConfigNumber);
    		if (clientType.equals("web")) {
    			return "hbss_safeuriexpirypc";
    		} else {
    			return "hbss_safeuriexpiry";
    		}
    }
    
    public static String getClientIP(HttpServletRequest request) {
    	    return NetAddressUtils.getRemoteHost(request);
    }
   
    
    
    /**
     * Like isIndexHTML(request), but tests the given Referer path and also accepts "index.html"
     * anywhere in it, case-sensitively. Example: with context "/ierp", "/other/index.html" fails
     * the prefix test but passes the contains test.
     */
    public static boolean isIndexHTML(HttpServletRequest request,String refererPath) {
   	    boolean isIndexHTML = false;
   	    String path = refererPath;
    	    String context = request.getContextPath();
        String xpath = null;
        if (path != null) {
            xpath = path.replace(context + "/", "");
        }
        if (xpath != null && xpath.toLowerCase(Locale.ENGLISH).startsWith("index.html")) {
            isIndexHTML = true;
        }
        if (!isIndexHTML && xpath != null && kd.bos.util.StringUtils.isEmpty(xpath)) {
            isIndexHTML = true;
        }
        if(!isIndexHTML &&  (null != refererPath && refererPath.contains("index.html"))) {
        		isIndexHTML = true;
        }
        return isIndexHTML;
   }
    
    /**
     * Chooses the page from the Referer path instead of the client type, so a guest returns to the
     * page kind they came from; getRequestFormKey and getRequestCommonLoginFormId apply the same
     * test.
     */
    public static String getRequestHtmlPath(HttpServletRequest request, String refererPath) {
	    	boolean isIndexHtml = isIndexHTML(request,refererPath);
	    if(isIndexHtml){
	    		return  HrLoginConstants.HTMLPATH_INDEX;
	    }else {
	    		return  HrLoginConstants.HTMLPATH_MOBILE;
	    }
    }
    
    public static String getRequestFormKey(HttpServletRequest request,String refererPath) {
	    boolean isIndexHtml = isIndexHTML(request,refererPath);
	    if(isIndexHtml) { 
			return HrLoginConstants.FORMID_KEY_WEB;
	    }else {
			return HrLoginConstants.FORMID_KEY_MOBILE;
	    }
    }

    public static String getRequestCommonLoginFormId(HttpServletRequest request,String refererPath) {
    	    boolean isIndexHtml = isIndexHTML(request,refererPath);
    	    if(isIndexHtml) { 
    			return HrLoginConstants.COMMONLOGIN_FORMID_WEB;
    	    }else {
    	    		return HrLoginConstants.COMMONLOGIN_FORMID_MOBILE;
    	    }
    }

}
