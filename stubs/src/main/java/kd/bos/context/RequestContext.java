// Stand-in for the platform's request context: the current user, account and tenant, per thread, filled from the data file's "context".
package kd.bos.context;

import com.alibaba.fastjson.JSONObject;

public class RequestContext {
    private static RequestContext global = new RequestContext();
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private long currUserId;
    private String accountId;
    private String tenantId;
    private String userName;
    private String traceId;

    public static RequestContext get() {
        RequestContext ctx = CURRENT.get();
        return ctx == null ? global : ctx;
    }

    public static void set(RequestContext ctx) {
        CURRENT.set(ctx);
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
}
