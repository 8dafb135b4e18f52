// Stand-in for the platform's network address helper: this machine's address (127.0.0.1).
package kd.bos.util;

import java.net.InetAddress;

public class NetAddressUtils {

    public static String getLocalIpAddress() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
