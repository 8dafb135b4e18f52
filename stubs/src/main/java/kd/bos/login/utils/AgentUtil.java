// Stand-in for the platform's user agent check: MOBILE when the User-Agent says Mobile, else WEB.
package kd.bos.login.utils;

import javax.servlet.http.HttpServletRequest;

import kd.bos.login.LoginClientEnum;

public class AgentUtil {

    public static LoginClientEnum getLoginClientEnumType(HttpServletRequest request) {
        String agent = request.getHeader("User-Agent");
        return agent != null && agent.contains("Mobile") ? LoginClientEnum.MOBILE : LoginClientEnum.WEB;
    }
}
