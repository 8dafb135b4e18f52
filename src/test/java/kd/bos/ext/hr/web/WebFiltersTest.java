/*
 * Starts the filters on Jetty through WebApp and sends real HTTP requests with redirects turned
 * off. Each test checks the 302 Location, the Set-Cookie headers or the body, plus the HR user
 * cache and the login-log rows. start() sets the shared url and also serves MobileHtmlFilterTest.
 * The data is reloaded before every test, and send, location and getConfig are the common request
 * helpers.
 */
package kd.bos.ext.hr.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.ext.hr.web.util.HrGuestUrlUtil;
import kd.bos.ext.hr.web.util.HrUserCacheUtil;
import kd.bos.ext.hr.web.vo.HrUserContext;
import kd.bos.stub.Store;
import kd.bos.stub.web.WebApp;

/** Real HTTP requests to the filters mounted on Jetty on 127.0.0.1, as the example's web job mounts them. */
class WebFiltersTest {
    static final String DATA = "../example/data/web-site.json";
    /**
     * Guest parameters that entry links carry. refusals shows that dropping userId=Guest or
     * needReset is refused.
     */
    static final String GUEST = "userId=Guest&needReset=true&accountId=1001&kdcdc=1001";
    static final String PC_LOGIN = "/index.html?" + GUEST + "&formId=hbss_commonloginpc&loginConfigNumber=LC_PC&bizFormId=hrpi_pcportal&bizUserId=u1";
    static final String PC_BIZ = "/index.html?" + GUEST + "&formId=hrpi_pcportal&loginConfigNumber=LC_PC&bizUserId=u1";
    static final String MOB_BIZ = "/mobile.html?" + GUEST + "&form=hrpi_mobportal&loginConfigNumber=LC_MOB&bizUserId=u3";
    /**
     * KD is the platform session cookie. HR is the HR session cookie name for tenant "hrtenant",
     * and its values start with the account id, as in "1001_demo".
     */
    static final String KD = "KDSESSIONID=kd-guest-1";
    static final String HR = "KHRSESSIONIDhrtenant=";
    /**
     * Redirects are never followed, so location() can read the 302 itself.
     */
    static final HttpClient CLIENT = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();
    static Server server;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        // Registers click handlers for batchInvokeAction's "key" field. btnuser shows the current
        // HR user context as JSON plus the global session id, and btnlogout logs out.
        WebApp.CLICKS.put("btnuser", view -> view.showMessage(JSON.toJSONString(HrUserContext.get())
                + " hrSessionId=" + HrUserContext.getGlobalSessionId()));
        WebApp.CLICKS.put("btnlogout", HrGuestUrlUtil::hrLogout);
        server = start(false);
    }

    /**
     * url is set here from WebApp.domainContextUrl, so start must run before any send.
     */
    static Server start(boolean deprecated) throws Exception {
        JSONObject data = Store.load(DATA);
        Server started = WebApp.start(data.getJSONObject("web"), deprecated);
        url = WebApp.domainContextUrl;
        return started;
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    @BeforeEach
    void reload() {
        // Reloading restores the loaded data, including login-log rows and the property that
        // MobileHtmlFilterTest changes.
        Store.load(DATA);
    }

    /** Sends the request; cookies, referer (a path under the context) and form body may be null. */
    static HttpResponse<String> send(String path, String cookies, String referer, String form) throws Exception {
        // Both path and referer are relative to the context url, so callers pass only the part
        // after it.
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url + path));
        if (cookies != null) {
            b.header("Cookie", cookies);
        }
        if (referer != null) {
            b.header("Referer", url + referer);
        }
        if (form != null) {
            b.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
        }
        return CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    static String location(HttpResponse<String> r) {
        // Fails on any status other than 302 and shows the body as the message. An empty string is
        // returned if Location is absent.
        assertEquals(302, r.statusCode(), r.body());
        return r.headers().firstValue("Location").orElse("");
    }

    static String setCookie(HttpResponse<String> r) {
        // Every Set-Cookie header is joined with ";" so a single contains or startsWith can check
        // all of them.
        return String.join(";", r.headers().allValues("Set-Cookie"));
    }

    static String getConfig(String referer, String cookies) throws Exception {
        // The params JSON must be URL-encoded because it is passed in the query string. The answer
        // depends on the referer and cookies.
        String params = URLEncoder.encode("{\"formId\":\"hbss_commonloginpc\"}", StandardCharsets.UTF_8);
        return send("/form/getConfig.do?params=" + params, cookies, referer, null).body();
    }

    @Test
    void shortLinkToLoginPageOrBusinessForm() throws Exception {
        // The short link /hr/Pc01 for account 1001 goes to the PC login page, or to the business
        // form when session 1001_demo exists. Either way the language is appended.
        assertEquals(url + PC_LOGIN + "&language=zh_CN", location(send("/hr/Pc01?a=1001", null, null, null)));
        assertEquals(url + PC_BIZ + "&language=zh_CN", location(send("/hr/Pc01?a=1001", HR + "1001_demo", null, null)));
    }

    @Test
    void expiredLinkWithoutLoginConfigAndStaleSession() throws Exception {
        // Old01 and the unknown Nope99 both go to the PC expiry page. News01 goes straight to its
        // form without guest parameters.
        assertEquals(url + "/index.html?" + GUEST + "&formId=hbss_safeuriexpirypc", location(send("/hr/Old01?a=1001", null, null, null)));
        assertEquals(url + "/index.html?" + GUEST + "&formId=hbss_safeuriexpirypc", location(send("/hr/Nope99?a=1001", null, null, null)));
        assertEquals(url + "/index.html?formId=hr_news", location(send("/hr/News01?a=1001", null, null, null)));
        // For the stale session 1001_u2 the filter redirects to login, clears the cookie with
        // Max-Age=0, and drops the cache entry.
        HttpResponse<String> stale = send("/hr/Pc01?a=1001", HR + "1001_u2", null, null);
        assertEquals(url + PC_LOGIN + "&language=zh_CN", location(stale));
        assertTrue(setCookie(stale).contains("Max-Age=0"));
        assertNull(HrUserCacheUtil.get("1001", "1001_u2"));
        // A code containing a dot ("a.b") is answered with 404.
        assertEquals(404, send("/hr/a.b?a=1001", null, null, null).statusCode());
    }

    @Test
    void entryPagesPassOrRedirect() throws Exception {
        // The login page without a session passes through (body "page ..."). With a live session
        // it redirects to the business form. The business form without a session redirects to
        // login, and user u2 gets the expiry page with timeout=true.
        assertTrue(send(PC_LOGIN, null, null, null).body().startsWith("page /index.html?"));
        assertEquals(url + PC_BIZ, location(send(PC_LOGIN, HR + "1001_demo", null, null)));
        assertTrue(send(PC_BIZ, HR + "1001_demo", null, null).body().startsWith("page /index.html?"));
        assertEquals(url + PC_LOGIN + "&language=zh_CN", location(send(PC_BIZ, null, null, null)));
        assertTrue(send(MOB_BIZ, HR + "1001_mob", null, null).body().startsWith("page /mobile.html?"));
        assertEquals(url + "/index.html?" + GUEST + "&formId=hbss_safeuriexpirypc&timeout=true",
                location(send(PC_LOGIN.replace("u1", "u2"), null, null, null)));
    }

    @Test
    void interflowRedirectsToTheConfigsPage() throws Exception {
        // The mobile form of the link names the PC config LC_PC, so it is redirected to the PC
        // login page, and the cookie mobiletoindex records that target. In the reverse case,
        // index.html with LC_MOB is redirected to the mobile login.
        HttpResponse<String> r = send(PC_LOGIN.replace("index.html", "mobile.html").replace("formId=", "form=")
                .replace("hbss_commonloginpc", "hbss_commonlogin"), null, null, null);
        assertEquals(url + PC_LOGIN + "&language=zh_CN", location(r));
        assertTrue(setCookie(r).startsWith("mobiletoindex=" + url + PC_LOGIN));
        assertTrue(location(send("/index.html?" + GUEST + "&formId=hbss_commonloginpc&loginConfigNumber=LC_MOB&bizFormId=x&bizUserId=u3",
                null, null, null)).startsWith(url + "/mobile.html?" + GUEST + "&form=hbss_commonlogin&loginConfigNumber=LC_MOB"));
    }

    @Test
    void refusals() throws Exception {
        // Missing accountId, a non-guest user, missing needReset and missing bizFormId are each
        // refused with a plain body. An unknown login config is named in its message.
        assertEquals("AccountId is necessary", send(PC_LOGIN.replace("accountId=1001", "x=1"), null, null, null).body());
        assertEquals("Illegal link parameter", send(PC_LOGIN.replace("userId=Guest", "userId=admin"), null, null, null).body());
        assertEquals("Illegal link parameter", send(PC_LOGIN.replace("needReset=true&", ""), null, null, null).body());
        assertEquals("Illegal link parameter", send(PC_LOGIN.replace("&bizFormId=hrpi_pcportal", ""), null, null, null).body());
        assertEquals("loginConfig not found,number=LC_X", send(PC_LOGIN.replace("LC_PC", "LC_X"), null, null, null).body());
        // An index.html request without guest parameters passes through unchanged.
        assertEquals("page /index.html?formId=a\n", send("/index.html?formId=a", null, null, null).body());
    }

    @Test
    void hrLoginWritesCookieSessionAndLog() throws Exception {
        String form = "bizUserId=u1&realBizUserId=u1&randomTag=t1&form=hrpi_pcportal&loginConfigNumber=LC_PC";
        // The login post needs the platform session cookie and a referer from the login page.
        HttpResponse<String> r = send("/hr/auth/login.do", KD, PC_LOGIN + "&language=zh_CN", form);
        assertEquals(url + PC_BIZ + "&language=zh_CN", location(r));
        String sid = setCookie(r).replaceAll(".*" + HR + "([^;]*);.*", "$1");
        // The new HR session id has the prefix "1001_" and is 105 characters long.
        assertTrue(sid.startsWith("1001_") && sid.length() == 105, sid);
        assertEquals("hrpi_pcportal", HrUserCacheUtil.getCacheHrUserVO("1001", sid).getBizFormId());
        // The entry under "auth_" plus the random tag is gone after login. The latest log row
        // records the user.
        assertNull(HrUserCacheUtil.get("1001", "auth_t1"));
        assertEquals("Pu1", Store.rows("hbss_loginlog").get(0).getString("username"));
        // Posting the same form again with t1, this time without the language in the referer, gets
        // an empty body.
        assertEquals("", send("/hr/auth/login.do", KD, PC_LOGIN, form).body());
    }

    @Test
    void refusedWithoutPlatformSessionOrRightCode() throws Exception {
        // Without the platform cookie the request is refused before anything else is checked.
        assertEquals("invalidSession,refuse request", send("/hr/auth/login.do", null, PC_LOGIN, "randomTag=t1").body());
        // Random tag t3 with form "f" is answered 200 and no HR session cookie is set.
        HttpResponse<String> r = send("/hr/auth/login.do", KD, PC_LOGIN, "bizUserId=u1&realBizUserId=u1&randomTag=t3&form=f&loginConfigNumber=LC_PC");
        assertEquals(200, r.statusCode());
        assertFalse(setCookie(r).contains(HR));
    }

    @Test
    void getConfigSwapsFormIds() throws Exception {
        // A PC login referer with the mobile config LC_MOB swaps in the mobile login form and
        // keeps the PC form as bizFormId. The expiry page keeps its formId.
        assertEquals("{\"params\":{\"formId\":\"hbss_commonlogin\",\"bizFormId\":\"hbss_commonloginpc\"}}",
                getConfig(PC_LOGIN.replace("LC_PC", "LC_MOB"), null).trim());
        assertEquals("{\"params\":{\"formId\":\"hbss_safeuriexpirypc\"}}",
                getConfig("/index.html?" + GUEST + "&formId=hbss_safeuriexpirypc&timeout=true", null).trim());
    }

    @Test
    void reloginAnswerWhenHrSessionIsGone() throws Exception {
        // With a platform session but a missing or stale HR session, getConfig answers with an
        // openUrl action to the business form. Without the platform cookie it returns the login
        // config.
        String answer = "[{\"p\":[{\"openStyle\":\"0\",\"url\":\"" + url + PC_BIZ + "\"}],\"a\":\"openUrl\"}]";
        assertEquals(answer, getConfig(PC_BIZ, KD));
        assertEquals(answer, getConfig(PC_BIZ, KD + "; " + HR + "1001_stale"));
        assertEquals("{\"params\":{\"formId\":\"hbss_commonloginpc\"}}", getConfig(PC_BIZ, null).trim());
    }

    @Test
    void liveSessionRefreshedAndMobileToIndex() throws Exception {
        // A live session passes, and its cache entry gets a nonzero last-update time.
        assertTrue(getConfig(PC_BIZ, KD + "; " + HR + "1001_demo").startsWith("{\"params\""));
        assertTrue(HrUserCacheUtil.getCacheHrUserVO("1001", "1001_demo").getLastUpdateTime() > 0);
        // A mobiletoindex cookie makes the next action answer openUrl to the stored URL and clears
        // the cookie.
        HttpResponse<String> r = send("/form/batchInvokeAction.do", "mobiletoindex=" + url + PC_BIZ, null, "key=btnuser");
        assertEquals("[{\"p\":[{\"openStyle\":\"0\",\"url\":\"" + url + PC_BIZ + "\"}],\"a\":\"openUrl\"}]", r.body());
        assertTrue(setCookie(r).startsWith("mobiletoindex=;"));
    }

    @Test
    void hrUserContextAndLogout() throws Exception {
        String cookies = KD + "; " + HR + "1001_mob";
        // System.err is captured so the log can be checked, then restored in finally even if send
        // throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        String who;
        try {
            who = send("/form/batchInvokeAction.do", cookies, MOB_BIZ, "key=btnuser").body();
        } finally {
            System.setErr(err);
        }
        // The empty-ticket notice is logged, but the session id must not appear in the log.
        assertTrue(log.toString().contains("Request ticket is empty") && !log.toString().contains("1001_mob"), log.toString());
        // The context JSON sits inside the message text, so its quotes arrive escaped.
        assertTrue(who.contains("\\\"realBizUserId\\\":\\\"u3\\\"") && who.contains("currClientType\\\":\\\"mobile")
                && who.contains("hrSessionId=1001_mob"), who);
        String out = send("/form/batchInvokeAction.do", cookies, MOB_BIZ, "key=btnlogout").body();
        // Logout answers with openUrl to the guest mobile URL and removes the session from the
        // cache.
        assertTrue(out.contains("action openUrl") && out.contains(url + "/mobile.html?userId=Guest"), out);
        assertNull(HrUserCacheUtil.get("1001", "1001_mob"));
        // A context whose app ticket names the removed session yields no realBizUserId. The
        // previous RequestContext is restored afterwards.
        RequestContext global = RequestContext.get();
        RequestContext ctx = new RequestContext();
        ctx.setAccountId("1001");
        ctx.setYzjAppTicket("{\"globalSessionId\":\"1001_mob\"}");
        RequestContext.set(ctx);
        try {
            HrUserContext.remove();
            assertNull(HrUserContext.get().getRealBizUserId());
        } finally {
            HrUserContext.remove();
            RequestContext.set(global);
        }
        // The newest log row records the logout of the mobile user.
        assertEquals("Eu3 logout", Store.rows("hbss_loginlog").get(0).getString("username") + " "
                + Store.rows("hbss_loginlog").get(0).getString("optype"));
        // With a login-page referer, every one of the ten requests must answer with an empty
        // context and no session id, even though the cookie carries the live 1001_demo session.
        for (int i = 0; i < 10; i++) {
            assertEquals("[\"message {} hrSessionId=\"]",
                    send("/form/batchInvokeAction.do", KD + "; " + HR + "1001_demo", PC_LOGIN, "key=btnuser").body().trim());
        }
    }
}
