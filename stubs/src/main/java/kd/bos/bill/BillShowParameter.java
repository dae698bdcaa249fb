// Stand-in for the host platform's bill show parameter.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
	private Object pkId;
	private BillOperationStatus billStatus = BillOperationStatus.ADDNEW;
	private String billTypeId;
	private String routeKey;
	private String archiveKey;
	private String permissionEntityId;
	private Long layoutMainOrgId;
	private boolean enableUserReentrant;
	private Long layoutSchemeId;
	private boolean disableLayoutScheme;

	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	public BillOperationStatus getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(BillOperationStatus billStatus) {
		this.billStatus = billStatus;
	}

	/** A bill page put in view status shows the bill in view status. */
	@Override
	public void setStatus(OperationStatus status) {
		super.setStatus(status);
		if (status == OperationStatus.VIEW) {
			this.billStatus = BillOperationStatus.VIEW;
		}
	}

	public String getBillTypeId() {
		return billTypeId;
	}

	public void setBillTypeId(String billTypeId) {
		this.billTypeId = billTypeId;
	}

	public Long getLayoutSchemeId() {
		return layoutSchemeId;
	}

	public void setLayoutSchemeId(Long layoutSchemeId) {
		this.layoutSchemeId = layoutSchemeId;
	}

	public boolean isDisableLayoutScheme() {
		return disableLayoutScheme;
	}

	public void setDisableLayoutScheme(boolean disableLayoutScheme) {
		this.disableLayoutScheme = disableLayoutScheme;
	}

	public String getRouteKey() {
		return routeKey;
	}

	public void setRouteKey(String routeKey) {
		this.routeKey = routeKey;
	}

	public String getArchiveKey() {
		return archiveKey;
	}

	public void setArchiveKey(String archiveKey) {
		this.archiveKey = archiveKey;
	}

	public String getPermissionEntityId() {
		return permissionEntityId;
	}

	public void setPermissionEntityId(String permissionEntityId) {
		this.permissionEntityId = permissionEntityId;
	}

	public Long getLayoutMainOrgId() {
		return layoutMainOrgId;
	}

	public void setLayoutMainOrgId(Long layoutMainOrgId) {
		this.layoutMainOrgId = layoutMainOrgId;
	}

	public boolean isEnableUserReentrant() {
		return enableUserReentrant;
	}

	public void setEnableUserReentrant(boolean enableUserReentrant) {
		this.enableUserReentrant = enableUserReentrant;
	}
}
