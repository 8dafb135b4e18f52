// Stand-in for the platform's trace ids.
package kd.bos.trace.util;

import java.util.UUID;

public class TraceIdUtil {

    public static String createTraceIdString() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
