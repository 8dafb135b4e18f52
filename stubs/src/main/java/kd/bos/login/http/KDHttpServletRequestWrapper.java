// Stand-in for the platform login's request wrapper (the project only tests for it).
package kd.bos.login.http;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class KDHttpServletRequestWrapper extends HttpServletRequestWrapper {
    public KDHttpServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }
}
