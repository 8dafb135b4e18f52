package kd.bos.ext.hr.web.util;

import java.util.regex.Pattern;

/**
 * Short links: /hr/ followed by one code of letters and digits.
 */
public class SafeUriUtil {

    private static final Pattern SAFE_URI = Pattern.compile("/hr/[0-9A-Za-z]+");

    private SafeUriUtil() {
    }

    public static boolean isSafeUri(String uri) {
        return uri != null && SAFE_URI.matcher(uri).matches();
    }
}
