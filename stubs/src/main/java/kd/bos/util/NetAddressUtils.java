// Stand-in for the platform's network address helper: the client's address, and this machine's (127.0.0.1).
package kd.bos.util;

import java.net.InetAddress;

import javax.servlet.http.HttpServletRequest;

public class NetAddressUtils {

    public static String getRemoteHost(HttpServletRequest request) {
        return request.getRemoteAddr();
    }

    public static String getLocalIpAddress() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
