/*
 * Builds the mobile entry URL for HR guest pages and logs out the HR user of the current thread.
 * Logout reads the user from HrUserContext and queues a client action that opens the stored login
 * page. It then deletes the session cache entry keyed by account id and global session id, and
 * records a logout operation through a dispatched hbss service, using the user id formed by
 * transFromUserID.
 */
package kd.bos.ext.hr.web.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.ext.hr.web.constant.HrLoginConstants;
import kd.bos.ext.hr.web.dto.LoginOpDTO;
import kd.bos.ext.hr.web.vo.HrUserContext;
import kd.bos.ext.hr.web.vo.HrUserVO;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;

/**
 * 生成hr页面的url
 **/
public class HrGuestUrlUtil {

    /**
     * 移动端页面url
     */
    public static String getMobileHtmlUrl(String accountId, String loginConfigNumber, String bizUserId, String bizCustomParam) {
        // Parameters are appended as passed in, with bizCustomParam added only when non-empty,
        // e.g. ...?accountId=a&loginConfigNumber=c&bizUserId=u.
        String domainContextUrl = UrlService.getDomainContextUrl();
        StringBuilder sb = new StringBuilder();
        sb.append(domainContextUrl)
          .append(HrLoginConstants.HTMLPATH_MOBILE)
          .append("?accountId=")
          .append(accountId)
          .append("&loginConfigNumber=")
          .append(loginConfigNumber)
          .append("&bizUserId=" + bizUserId);
        if (StringUtils.isNotEmpty(bizCustomParam)) {
            sb.append("&bizCustomParam=" + bizCustomParam);
        }
        return sb.toString();
    }

    public static void hrLogout(IFormView formView) {
        HrUserVO hrUserVO = HrUserContext.get();
        String loginPageUriParam = hrUserVO.getLoginPageUriParam();
        String currClientType = hrUserVO.getCurrClientType();
        String loginType = hrUserVO.getLoginType();
        // 前端处理登出
        IClientViewProxy clientViewProxy = formView.getService(IClientViewProxy.class);
        Map<String, String> urlMap = new HashMap<>(2);
        // The login page path saved on the user is joined to the domain context URL for the client
        // openUrl action.
        urlMap.put("url", UrlService.getDomainContextUrl() + loginPageUriParam);
        urlMap.put("openStyle", "0");
        clientViewProxy.addAction("openUrl", urlMap);
        // 后端清理缓存
        String hrGlobalSessionId = HrUserContext.getGlobalSessionId();
        // The account id and session id here are read from the same request that HrUserContext
        // used to look the session up, so they name that cached entry.
        String accountId = RequestContext.get().getAccountId();
        HrUserCacheUtil.remove(accountId, hrGlobalSessionId);
        LoginOpDTO loginOpDTO = new LoginOpDTO(transFromUserID(hrUserVO.getRealBizUserId(), loginType), HrLoginConstants.OPNAME_LOGOUT, "logout", currClientType);
        DispatchServiceHelper.invokeBizService("hrmp", "hbss", "IHBSSLoginService", "insertLoginOpLog", new Object[]{loginOpDTO});
    }

    /**
     * Prefixes the real user id with a letter per login type, e.g. telephone login with id 1001
     * gives "P1001"; any other login type returns the id unchanged.
     */
    public static String transFromUserID(String realBizUserId, String loginType) {
        switch (loginType) {
            case HrLoginConstants.LOGIN_TYPE_TELEPHONE:
                return "P" + realBizUserId;
            case HrLoginConstants.LOGIN_TYPE_EMAIL:
                return "E" + realBizUserId;
            case HrLoginConstants.LOGIN_TYPE_USERNAME:
                return "A" + realBizUserId;
            default:
                return realBizUserId;
        }
    }
}
