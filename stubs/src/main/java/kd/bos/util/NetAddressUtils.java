// Stand-in for the platform's address helper: the client's address.
package kd.bos.util;

import javax.servlet.http.HttpServletRequest;

public class NetAddressUtils {

    public static String getRemoteHost(HttpServletRequest request) {
        return request.getRemoteAddr();
    }
}
