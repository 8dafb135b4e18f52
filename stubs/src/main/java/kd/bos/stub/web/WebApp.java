// Stand-in for the platform's web application: Jetty on the data file's host, the project's filters in the platform's order behind SessionFilter, PageServlet at the end.
package kd.bos.stub.web;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.alibaba.fastjson.JSONObject;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.handler.ContextHandler;

import kd.bos.form.IFormView;

public final class WebApp {
    private static final String PKG = "kd.bos.ext.hr.web.filter.";
    /** The entry pages' filter: HtmlFacadeFilter, or the deprecated MobileHtmlFilter when asked for. */
    private static final String PAGES = "/,/index.html,/mobile.html";

    /** Domain url of the last started web application: http://host:port/context. */
    public static volatile String domainContextUrl;
    /** What a click on a form control does (control key -> the form plug-in's part), run for batchInvokeAction.do. */
    public static final Map<String, Consumer<IFormView>> CLICKS = new ConcurrentHashMap<>();

    private WebApp() {
    }

    /** Starts Jetty with the data file's "web" {host, port (0: any free one), contextPath}. */
    public static Server start(JSONObject web, boolean deprecatedMobileFilter) throws Exception {
        String[][] mapping = {
                {"/*", SessionFilter.class.getName()},
                {"/hr/*", PKG + "SafeUriFilter"},
                {PAGES, PKG + (deprecatedMobileFilter ? "MobileHtmlFilter" : "HtmlFacadeFilter")},
                {"*.do", PKG + "HrLoginFilter"},
                {"*.do", PKG + "HrUserContextFilter"}};
        List<String> patterns = new ArrayList<>();
        List<Filter> filters = new ArrayList<>();
        for (String[] m : mapping) {
            Filter filter = (Filter) Class.forName(m[1]).getDeclaredConstructor().newInstance();
            filter.init(null);
            patterns.add(m[0]);
            filters.add(filter);
        }
        PageServlet servlet = new PageServlet();
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost(web.getString("host"));
        connector.setPort(web.getIntValue("port"));
        server.addConnector(connector);
        ContextHandler context = new ContextHandler(web.getString("contextPath"));
        context.setHandler(new AbstractHandler() {
            @Override
            public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
                    throws IOException, ServletException {
                baseRequest.setHandled(true);
                chain(target, patterns, filters, 0, servlet).doFilter(request, response);
            }
        });
        server.setHandler(context);
        server.start();
        domainContextUrl = "http://" + web.getString("host") + ":" + connector.getLocalPort() + web.getString("contextPath");
        return server;
    }

    /** The chain from the i-th filter on: the filters whose pattern matches the path, then the servlet. */
    private static FilterChain chain(String target, List<String> patterns, List<Filter> filters, int i, PageServlet servlet) {
        return (ServletRequest req, ServletResponse resp) -> {
            int next = i;
            while (next < filters.size() && !matches(patterns.get(next), target)) {
                next++;
            }
            if (next == filters.size()) {
                servlet.service(req, resp);
            } else {
                filters.get(next).doFilter(req, resp, chain(target, patterns, filters, next + 1, servlet));
            }
        };
    }

    private static boolean matches(String patterns, String target) {
        for (String pattern : patterns.split(",")) {
            if (pattern.startsWith("*.") ? target.endsWith(pattern.substring(1))
                    : pattern.endsWith("/*") ? (target + "/").startsWith(pattern.substring(0, pattern.length() - 1))
                    : pattern.equals(target)) {
                return true;
            }
        }
        return false;
    }
}
