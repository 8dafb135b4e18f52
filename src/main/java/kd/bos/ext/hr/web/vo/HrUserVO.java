/*
 * Plain mutable holder for an HR user's login identity: contact details, business user ids, login
 * and client types, and the login page path used on logout. HrUserContext keeps one per thread,
 * built from HrUserSessionVO.getHrUserVO. HrGuestUrlUtil reads loginType and realBizUserId from it
 * to form the user id it logs.
 */
package kd.bos.ext.hr.web.vo;

public class HrUserVO {
    private String phone;
    /**
     * 邮箱
     */
    private String email;
    /**
     * 用户名，可能与真实用户名不一致
     */
    private String userName;

    private String bizUserId;

    /**
     * Path appended to the domain context URL when hrLogout sends the client back to the login
     * page.
     */
    private String loginPageUriParam;
    /**
     * 登录类型：手机/微信/其他
     */
    private String loginClientType;
    /**
     * 当前登录类型：Android/IOS/其他设备
     */
    private String currClientType;
    /**
     * 登录类型：
     * 1:个人
     * 2:员工
     * 3:HR
     */
    private String loginType;
    /**
     * 针对增加雇员、协同人员而存在的真实的雇员ID (或协同人员)
     */
    private String realBizUserId;

    public String getLoginPageUriParam() {
        return loginPageUriParam;
    }

    public void setLoginPageUriParam(String loginPageUriParam) {
        this.loginPageUriParam = loginPageUriParam;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBizUserId() {
        return bizUserId;
    }

    public void setBizUserId(String bizUserId) {
        this.bizUserId = bizUserId;
    }

    public String getLoginClientType() {
        return loginClientType;
    }

    public void setLoginClientType(String loginClientType) {
        this.loginClientType = loginClientType;
    }

    /**
     * Not kept in the cached session copy; HrUserContext sets it from the current request each
     * time it builds the user.
     */
    public String getCurrClientType() {
        return currClientType;
    }

    public void setCurrClientType(String currClientType) {
        this.currClientType = currClientType;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * hrLogout passes this together with loginType to transFromUserID to form the logged user id.
     */
    public String getRealBizUserId() {
        return realBizUserId;
    }

    public void setRealBizUserId(String realBizUserId) {
        this.realBizUserId = realBizUserId;
    }

    /**
     * Includes every field, phone and email among them, so the string carries the user's contact
     * details.
     */
    @Override
    public String toString() {
        return "HrUserVO{" +
                "phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", userName='" + userName + '\'' +
                ", bizUserId='" + bizUserId + '\'' +
                ", loginPageUriParam='" + loginPageUriParam + '\'' +
                ", loginClientType='" + loginClientType + '\'' +
                ", currClientType='" + currClientType + '\'' +
                ", loginType='" + loginType + '\'' +
                ", realBizUserId='" + realBizUserId + '\'' +
                '}';
    }

}
