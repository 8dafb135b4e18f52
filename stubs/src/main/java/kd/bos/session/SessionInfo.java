// Stand-in for the platform's session data, from which a request context is built.
package kd.bos.session;

public class SessionInfo {
    private String tenantId;
    private String accountId;
    private String userId;
    private String userName;
    private String language;
    private String yzjAppTicket;

    public String getTenantId() { return tenantId; }
    public void setTenantId(String tenantId) { this.tenantId = tenantId; }
    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getYzjAppTicket() { return yzjAppTicket; }
    public void setYzjAppTicket(String yzjAppTicket) { this.yzjAppTicket = yzjAppTicket; }
    /**
     * These setters keep nothing in this stub, so the values are lost, whereas the platform's
     * session info holds them.
     */
    public void setSandboxId(String sandboxId) { }
    public void setOrgId(String orgId) { }
    public void setUserOpenId(String userOpenId) { }
    public void setUserType(String userType) { }
    public void setYzjAppId(String yzjAppId) { }
    public void setUid(String uid) { }
    public void setAccCompany(String accCompany) { }
    public void setClient(String client) { }
    public void setApi3rdAppId(String api3rdAppId) { }
    public void setLoginOrg(String loginOrg) { }
    public void setBizPartnerId(String bizPartnerId) { }
}
