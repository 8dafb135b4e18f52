/*
 * Session record kept in the HR user cache, adding session bookkeeping such as expiry, refresh
 * time, tenant and account to the inherited user fields. HrUserContext parses the cached JSON into
 * this type and uses getHrUserVO to pass on only the user part.
 */
package kd.bos.ext.hr.web.vo;

import java.io.Serializable;

public class HrUserSessionVO extends HrUserVO implements Serializable {


    /**
     * Fixed version id for Java serialization of this class.
     */
    private static final long serialVersionUID = 6609191210181711154L;


    /**
     * 客户端ip
     */
    private String clientIP;
    /**
     * 会话过期时间
     */
    private long timeout;
    /**
     * 会话最后一次刷新时间
     */
    private long lastUpdateTime;
    /**
     * 租户id
     */
    private String tenantId;

    /**
     * 账套id
     */
    private String accountId;

    /**
     * 登陆配置编码
     */
    private String loginConfigNumber;

    /**
     * 业务表单id
     */
    private String bizFormId;

    /**
     * get clientIP
     */
    public String getClientIP() {
        return clientIP;
    }

    /**
     * set clientIP
     */
    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    /**
     * get timeout
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * set timeout
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * get lastUpdateTime
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * set lastUpdateTime
     */
    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * get hrUserVO
     */
    public HrUserVO getHrUserVO() {
        // Builds a new HrUserVO from the inherited user fields only. currClientType and every
        // session field are dropped, and setters called on the result leave this session object
        // unchanged.
        HrUserVO hrUserVO = new HrUserVO();
        hrUserVO.setBizUserId(this.getBizUserId());
        hrUserVO.setLoginClientType(this.getLoginClientType());
        hrUserVO.setEmail(this.getEmail());
        hrUserVO.setLoginPageUriParam(this.getLoginPageUriParam());
        hrUserVO.setPhone(this.getPhone());
        hrUserVO.setUserName(this.getUserName());
        hrUserVO.setLoginType(this.getLoginType());
        hrUserVO.setRealBizUserId(this.getRealBizUserId());
        return hrUserVO;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * The cache lookup in HrUserContext keys on the account id from RequestContext, not on this
     * field.
     */
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getLoginConfigNumber() {
        return loginConfigNumber;
    }

    public void setLoginConfigNumber(String loginConfigNumber) {
        this.loginConfigNumber = loginConfigNumber;
    }

    public String getBizFormId() {
        return bizFormId;
    }

    public void setBizFormId(String bizFormId) {
        this.bizFormId = bizFormId;
    }

    @Override
    public String toString() {
        // Prints only this class's own fields; inherited user fields such as phone and email are
        // not in the string.
        return "HrUserSessionVO{" +
                "clientIP='" + clientIP + '\'' +
                ", timeout=" + timeout +
                ", lastUpdateTime=" + lastUpdateTime +
                ", tenantId='" + tenantId + '\'' +
                ", accountId='" + accountId + '\'' +
                ", loginConfigNumber='" + loginConfigNumber + '\'' +
                ", bizFormId='" + bizFormId + '\'' +
                '}';
    }
}
