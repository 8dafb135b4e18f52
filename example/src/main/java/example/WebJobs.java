/*
 * Runs the single web job: it registers two click handlers in WebApp.CLICKS, starts the web
 * application on Jetty with the input's web settings and the chosen entry filter, then prints the
 * accounts, sessions, login configs, short links and cache regions found in the input and Store.
 * It finally blocks on the server until the process is stopped.
 */
package example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.eclipse.jetty.server.Server;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.web.util.HrGuestUrlUtil;
import kd.bos.ext.hr.web.vo.HrUserContext;
import kd.bos.login.utils.LoginUtils;
import kd.bos.stub.Store;
import kd.bos.stub.web.WebApp;

/**
 * The host's part for the web filters: the platform's web application on Jetty, tried with curl.
 * Options: -Dweb.port=N (else the data file's, 0 = any free port), -Dweb.deprecated=true mounts MobileHtmlFilter
 * in place of HtmlFacadeFilter.
 */
public class WebJobs implements Main.Jobs {

    @Override
    public boolean run(String job, JSONObject input) throws Exception {
        if (!"web".equals(job)) {
            return false;
        }
        // The business form's plug-in: who is the HR user, and the logout button.
        WebApp.CLICKS.put("btnuser", view -> view.showMessage(JSON.toJSONString(HrUserContext.get())
                + " hrSessionId=" + HrUserContext.getGlobalSessionId()));
        // Clicks are keyed by control key; btnlogout hands the view to hrLogout.
        WebApp.CLICKS.put("btnlogout", HrGuestUrlUtil::hrLogout);
        JSONObject web = input.getJSONObject("web");
        // The web.port system property wins over the input's port; with neither, getIntValue gives
        // 0.
        web.put("port", Integer.getInteger("web.port", web.getIntValue("port")));
        // Boolean.getBoolean is true only when the property's text is true, ignoring case.
        boolean deprecated = Boolean.getBoolean("web.deprecated");
        Server server = WebApp.start(web, deprecated);
        System.out.println("web " + WebApp.domainContextUrl + " (entry pages filtered by "
                + (deprecated ? "MobileHtmlFilter" : "HtmlFacadeFilter") + "); stop with Ctrl-C");
        // The tenant id completes the HR session cookie name printed for each cache region.
        String tenant = input.getJSONObject("context").getString("tenantId");
        System.out.println("accounts " + input.getJSONArray("accounts") + ", tenant " + tenant);
        System.out.println("platform sessions (cookie " + LoginUtils.KD_COOKIE + "): " + input.getJSONObject("sessions").keySet());
        for (DynamicObject cfg : Store.rows("hbss_loginconfig")) {
            System.out.println("login config " + cfg.getString("number") + ": mobile form " + cfg.getString("redirectform")
                    + ", pc form " + cfg.getString("redirectappformid") + ", language " + cfg.getString("langcode"));
        }
        for (DynamicObject link : Store.rows("hbss_safeurl")) {
            System.out.println("short link " + link.getString("safeurl") + " -> " + link.getString("originurl")
                    + " until " + link.getDate("expirytime"));
        }
        input.getJSONObject("cache").forEach((region, keys) -> System.out.println("cache " + region + ": "
                + ((JSONObject) keys).keySet() + " (HR session cookie KHRSESSIONID" + tenant + ")"));
        System.out.println("form clicks (batchInvokeAction.do key=...): " + WebApp.CLICKS.keySet());
        // join blocks until the server stops, so run returns true only after shutdown.
        server.join();
        return true;
    }
}
