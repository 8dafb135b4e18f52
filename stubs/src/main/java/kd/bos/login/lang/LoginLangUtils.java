// Stand-in for the platform's login languages: a known code, else zh_CN.
package kd.bos.login.lang;

import javax.servlet.http.HttpServletRequest;

import kd.bos.lang.Lang;

public class LoginLangUtils {

    public static Lang getLoginLanguage(HttpServletRequest request) {
        return getLang(request.getParameter("language"));
    }

    public static Lang getLang(String code) {
        for (Lang lang : Lang.values()) {
            if (lang.name().equals(code)) {
                return lang;
            }
        }
        return Lang.zh_CN;
    }
}
