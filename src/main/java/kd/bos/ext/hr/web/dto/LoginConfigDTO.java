/*
 * Serializable holder for one login page configuration: scheme and scene codes, banner and
 * background image urls, client type, user type, a general and a pc redirect form, and privacy,
 * locale and language settings. Each field has a plain getter and setter with no validation, and
 * toString prints all eleven fields.
 */
package kd.bos.ext.hr.web.dto;

import java.io.Serializable;

public class LoginConfigDTO implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible field changes;
     * changing the value makes previously serialized objects fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2094428722766159413L;

    /** 登录配置方案编码 */
    private String loginConfigNumber;
    /** 登录场景编码 */
    private String loginSceneNumber;
    /** 横版banner图片url */
    private String bannerPic;
    /** 主界面背景图url */
    private String backgroundPic;
    /** 登录端类型 */
    private String clientType;
    /** 用户类型id */
    private long userTypeId;
    /** 登录成功后跳转页面 */
    private String redirectFormId;
    /** pc端登录成功后跳转页面 */
    private String pcRedirectFormId;
    /** 登录页隐私提示配置id*/
    private long privacyId;
    /** 国际化id*/
    private long localeId;

    /** 语言编码*/
    private String langCode;

    /**
     * privacyId, localeId and userTypeId are primitive long, so a field that was never set reads
     * back as 0 rather than null.
     */
    public long getPrivacyId() {
        return privacyId;
    }

    public void setPrivacyId(long privacyId) {
        this.privacyId = privacyId;
    }

    public long getLocaleId() {
        return localeId;
    }

    public void setLocaleId(long localeId) {
        this.localeId = localeId;
    }

    public String getLangCode() {
        return langCode;
    }

    /**
     * Setters store the value exactly as given, with no trimming, null check or format check on
     * the language code.
     */
    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getLoginConfigNumber() {
        return loginConfigNumber;
    }

    public void setLoginConfigNumber(String loginConfigNumber) {
        this.loginConfigNumber = loginConfigNumber;
    }

    public String getLoginSceneNumber() {
        return loginSceneNumber;
    }

    public void setLoginSceneNumber(String loginSceneNumber) {
        this.loginSceneNumber = loginSceneNumber;
    }

    public String getBannerPic() {
        return bannerPic;
    }

    public void setBannerPic(String bannerPic) {
        this.bannerPic = bannerPic;
    }

    public String getBackgroundPic() {
        return backgroundPic;
    }

    public void setBackgroundPic(String backgroundPic) {
        this.backgroundPic = backgroundPic;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public long getUserTypeId() {
        return userTypeId;
    }

    public void setUserTypeId(long userTypeId) {
        this.userTypeId = userTypeId;
    }

    public String getRedirectFormId() {
        return redirectFormId;
    }

    public void setRedirectFormId(String redirectFormId) {
        this.redirectFormId = redirectFormId;
    }

    public String getPcRedirectFormId() {
        return pcRedirectFormId;
    }

    public void setPcRedirectFormId(String pcRedirectFormId) {
        this.pcRedirectFormId = pcRedirectFormId;
    }

    /**
     * String fields are wrapped in single quotes, so a null string prints as 'null' and looks the
     * same as the text "null"; the long ids print bare, and an unset id shows as 0.
     */
    @Override
    public String toString() {
        return "LoginConfigDTO{" +
                "loginConfigNumber='" + loginConfigNumber + '\'' +
                ", loginSceneNumber='" + loginSceneNumber + '\'' +
                ", bannerPic='" + bannerPic + '\'' +
                ", backgroundPic='" + backgroundPic + '\'' +
                ", clientType='" + clientType + '\'' +
                ", userTypeId=" + userTypeId +
                ", redirectFormId='" + redirectFormId + '\'' +
                ", pcRedirectFormId='" + pcRedirectFormId + '\'' +
                ", privacyId=" + privacyId +
                ", localeId=" + localeId +
                ", langCode='" + langCode + '\'' +
                '}';
    }
}
