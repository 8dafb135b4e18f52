// Stand-in for the multi-language value a form field holds: locale id to text.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class OrmLocaleValue extends HashMap<String, String> implements ILocaleString {

    @Override
    public String getLocaleValue() {
        return get(LocaleString.CURRENT);
    }
}
