// Stand-in for the platform web service's request wrapper (the project only tests for it).
package kd.bos.service.web.filter;

import javax.servlet.http.HttpServletRequest;

public class HttpServletRequestWrapper extends javax.servlet.http.HttpServletRequestWrapper {
    public HttpServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }
}
