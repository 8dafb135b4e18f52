// Stand-in for the platform's request context: the current user, account and tenant, per thread (none after set(null)), else the one filled from the data file's "context".
package kd.bos.context;

import com.alibaba.fastjson.JSONObject;

public class RequestContext {
    private static RequestContext global = new RequestContext();
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private long currUserId;
    private String accountId;
    private String tenantId;
    private String userName;
    private String globalSessionId;
    private kd.bos.lang.Lang lang;
    private String traceId;
    private String yzjAppTicket;

    /** Marks a thread whose context was cleared with set(null): it has none (get() answers null). */
    private static final RequestContext CLEARED = new RequestContext();

    public static RequestContext get() {
        RequestContext ctx = CURRENT.get();
        return ctx == null ? global : ctx == CLEARED ? null : ctx;
    }

    public static void set(RequestContext ctx) {
        CURRENT.set(ctx == null ? CLEARED : ctx);
    }

    public void fill(JSONObject json) {
        if (json != null) {
            currUserId = json.getLongValue("userId");
            accountId = json.getString("accountId");
            tenantId = json.getString("tenantId");
            userName = json.getString("userName");
            traceId = json.getString("traceId");
        }
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }

    public kd.bos.lang.Lang getLang() {
        return lang;
    }

    public void setLang(kd.bos.lang.Lang lang) {
        this.lang = lang;
    }

    public String getYzjAppTicket() {
        return yzjAppTicket;
    }

    public void setYzjAppTicket(String yzjAppTicket) {
        this.yzjAppTicket = yzjAppTicket;
    }
}
