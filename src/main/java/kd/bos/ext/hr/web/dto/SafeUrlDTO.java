/*
 * Serializable carrier for a safe url: the target url with its parameters, the generated safe url,
 * its expiry time, a business id, the client type and an error message. Fields are plain getters
 * and setters with no checks, so nothing here fills one field from another or enforces that a safe
 * url exists when no error is set.
 */
package kd.bos.ext.hr.web.dto;

import java.io.Serializable;
import java.util.Date;

public class SafeUrlDTO implements Serializable {
    private static final long serialVersionUID = 6906343535882000585L;
    /** 跳转url, 可以携带参数*/
    private String originUrl;
    /** 安全url*/
    private String safeUrl;
    /** 过期时间*/
    private Date expiryTime;
    /** 业务标识ID*/
    private String businessId;
    /** 错误信息*/
    private String errorMsg;
    /** 客户端类型 */
    private String clientType;
    /** originUrl 中的参数 */
    private String params;

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getSafeUrl() {
        return safeUrl;
    }

    public void setSafeUrl(String safeUrl) {
        this.safeUrl = safeUrl;
    }

    /**
     * Returns the same mutable Date instance that was stored, not a copy, so changing it through
     * the caller also changes this object's expiry time.
     */
    public Date getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(Date expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getParams() {
        return params;
    }

    /**
     * params is stored separately from originUrl; nothing here extracts it from the url, so the
     * setter's caller keeps the two consistent.
     */
    public void setParams(String params) {
        this.params = params;
    }

    /**
     * expiryTime prints through Date.toString in the default time zone, and a null string field
     * prints as 'null' in quotes.
     */
    @Override
    public String toString() {
        return "SafeUrlDTO{" +
                "originUrl='" + originUrl + '\'' +
                ", safeUrl='" + safeUrl + '\'' +
                ", expiryTime=" + expiryTime +
                ", businessId='" + businessId + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", clientType='" + clientType + '\'' +
                ", params='" + params + '\'' +
                '}';
    }
}
