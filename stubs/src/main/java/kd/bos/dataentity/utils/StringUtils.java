// Stand-in for the platform's string helpers.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static String leftPad(String s, int size, char pad) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < size; i++) {
            sb.append(pad);
        }
        return sb.append(s).toString();
    }

    /** Blank: null, or text of only whitespace. */
    public static boolean isBlank(Object o) {
        return o == null || o.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object o) {
        return !isBlank(o);
    }

    /** Replaces each search text by its replacement, left to right, without re-reading replaced text. */
    public static String replaceEach(String text, String[] search, String[] replacement) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        next:
        while (text != null && i < text.length()) {
            for (int k = 0; k < search.length; k++) {
                if (!search[k].isEmpty() && text.startsWith(search[k], i)) {
                    sb.append(replacement[k]);
                    i += search[k].length();
                    continue next;
                }
            }
            sb.append(text.charAt(i++));
        }
        return text == null ? null : sb.toString();
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
