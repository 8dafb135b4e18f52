/*
 * Shared string constants for the HR login flow: client kinds, operation names and their detail
 * types, home page names and paths, form ids and form-id parameter keys that each come in a web
 * and a mobile variant, and login-type codes.
 */
package kd.bos.ext.hr.web.constant;

/**
 * Fields declared in an interface are implicitly public, static and final, so each value here is a
 * compile-time constant.
 */
public interface HrLoginConstants {

    /**
     * 客户端类型
     */
    public String CLIENTTYPE_WEB = "web";
    public String CLIENTTYPE_MOBILE = "mobile";

    /**
     * 操作类型
     */
    public String OPNAME_LOGIN = "login";
    public String OPNAME_LOGOUT = "logout";
    public String OPNAME_TIMEOUT = "timeout";

    /**
     * 操作详细
     */
    public String OP_DETAIL_TYPE_VERIFY_CODE = "verifyCode";
    public String OP_DETAIL_TYPE_USER_NAME_CODE = "userNameCode";

    /**
     * 人力云首页
     */
    public String HTMLTYPE_INDEX = "index";
    public String HTMLTYPE_MOBILE = "mobile";
    public String HTMLPATH_INDEX = "/index.html";
    public String HTMLPATH_MOBILE = "/mobile.html";

    /**
     * 统一登录页formId
     */
    public String COMMONLOGIN_FORMID_WEB = "hbss_commonloginpc";
    public String COMMONLOGIN_FORMID_MOBILE = "hbss_commonlogin";

    /**
     * 安全url过期formId
     */
    public String URLEXPIRY_FORMID_WEB = "hbss_safeuriexpirypc";
    public String URLEXPIRY_FORMID_MOBILE = "hbss_safeuriexpiry";

    /**
     * formId参数key
     */
    public String FORMID_KEY_WEB = "formId";
    public String FORMID_KEY_MOBILE = "form";

    /**
     * 特殊标志
     */
    public String SPECIALTAG_TIMEOUT = "timeout=true";
    public String SPECIALTAG_MOBILETOINDEX = "mobiletoindex";

    /**
     * 登录类型
     */
    public String LOGIN_TYPE_TELEPHONE = "1";
    public String LOGIN_TYPE_EMAIL = "2";
    public String LOGIN_TYPE_USERNAME = "3";

}
