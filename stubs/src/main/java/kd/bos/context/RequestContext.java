// Stand-in for the host platform's per-thread request context.
package kd.bos.context;

public class RequestContext {
	private static final ThreadLocal<RequestContext> current = new ThreadLocal<>();

	private String userId = "1";
	private String accountId = "demo";
	private String tenantId = "demo";
	private String queryString;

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
}
