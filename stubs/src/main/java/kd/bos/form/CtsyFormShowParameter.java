// Stand-in for the host platform's cross-tenant form show parameter.
package kd.bos.form;

public class CtsyFormShowParameter extends FormShowParameter implements ICtsyShowParameter {
	private String tenantCode;
	private String accountId;

	public CtsyFormShowParameter() {
	}

	public CtsyFormShowParameter(String tenantCode, String accountId, String formId) {
		this.tenantCode = tenantCode;
		this.accountId = accountId;
		setFormId(formId);
	}

	public String getTenantCode() {
		return tenantCode;
	}

	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
}
