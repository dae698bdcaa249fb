// Stand-in for the host platform's show parameter of a list page served by another tenant.
package kd.bos.list;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.form.ICtsyShowParameter;

public class CtsyListShowParameter extends ListShowParameter implements ICtsyShowParameter {
	private static final Map<String, String> CTSY_PAGE_IDS = new ConcurrentHashMap<>();

	private String tenantCode;
	private String accountId;

	public CtsyListShowParameter() {
	}

	public CtsyListShowParameter(String tenantCode, String accountId, String billFormId) {
		this.tenantCode = tenantCode;
		this.accountId = accountId;
		setBillFormId(billFormId);
	}

	@Override
	public String getTenantCode() {
		return tenantCode;
	}

	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}

	@Override
	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	/** Whether the page belongs to the tenant and account of the current request. */
	public static boolean isSelfTenant(ICtsyShowParameter parameter) {
		RequestContext ctx = RequestContext.get();
		return parameter == null || (ctx.getTenantId().equals(parameter.getTenantCode())
				&& ctx.getAccountId().equals(parameter.getAccountId()));
	}

	/** A one-time token for a call to the other tenant. */
	public static String getCtsynonce(String tenantCode, String accountId, boolean callWebApi) {
		return UUID.randomUUID().toString();
	}

	/** Remembers the remote tenant's page id behind a local page. */
	public static void saveCacheCtsyPageId(String pageId, String remotePageId) {
		CTSY_PAGE_IDS.put(pageId, remotePageId);
	}
}
