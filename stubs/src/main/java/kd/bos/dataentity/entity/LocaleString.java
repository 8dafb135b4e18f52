// Stand-in for the platform's multi-language text; the current locale is zh_CN.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
    public static final String CURRENT = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String text) {
        put(CURRENT, text);
    }

    public static LocaleString fromMap(Map<String, String> map) {
        LocaleString value = new LocaleString();
        value.putAll(map);
        return value;
    }

    @Override
    public String getLocaleValue() {
        return get(CURRENT);
    }

    /** The text in the default language (zh_CN here). */
    public String getDefaultItem() {
        return get(CURRENT);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
