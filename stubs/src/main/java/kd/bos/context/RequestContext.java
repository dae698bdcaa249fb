// Stand-in for the host platform's per-thread request context.
package kd.bos.context;

import kd.bos.debug.DebugInfo;
import kd.bos.lang.Lang;

public class RequestContext {
	private static final ThreadLocal<RequestContext> current = new ThreadLocal<>();

	private String userId = "1";
	private String accountId = "demo";
	private String tenantId = "demo";
	private String queryString;
	private String globalSessionId;
	private Lang lang = Lang.zh_CN;
	private String traceId;
	private long orgId;
	private String client;
	private String loginIP;
	private String userOpenId;
	private String userName;
	private String clientFullContextPath;
	private DebugInfo debugInfo;

	public static RequestContext get() {
		RequestContext ctx = current.get();
		if (ctx == null) {
			ctx = new RequestContext();
			current.set(ctx);
		}
		return ctx;
	}

	public static void set(RequestContext ctx) {
		current.set(ctx);
	}

	public static void remove() {
		current.remove();
	}

	public long getCurrUserId() {
		return Long.parseLong(userId);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	/** The request's session; without one, each user has a session of its own. */
	public String getGlobalSessionId() {
		return globalSessionId != null ? globalSessionId : "session." + userId;
	}

	public void setGlobalSessionId(String globalSessionId) {
		this.globalSessionId = globalSessionId;
	}

	public Lang getLang() {
		return lang;
	}

	public void setLang(Lang lang) {
		this.lang = lang;
	}

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getLoginIP() {
		return loginIP;
	}

	public void setLoginIP(String loginIP) {
		this.loginIP = loginIP;
	}

	public String getUserOpenId() {
		return userOpenId;
	}

	public void setUserOpenId(String userOpenId) {
		this.userOpenId = userOpenId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getClientFullContextPath() {
		return clientFullContextPath;
	}

	public void setClientFullContextPath(String clientFullContextPath) {
		this.clientFullContextPath = clientFullContextPath;
	}

	public DebugInfo getDebugInfo() {
		return debugInfo;
	}

	public void setDebugInfo(DebugInfo debugInfo) {
		this.debugInfo = debugInfo;
	}
}
