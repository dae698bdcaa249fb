// Stand-in for the host platform's bill show parameter.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
	private Object pkId;
	private BillOperationStatus billStatus = BillOperationStatus.ADDNEW;
	private Long billTypeId;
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

	public Long getBillTypeId() {
		return billTypeId;
	}

	public void setBillTypeId(Long billTypeId) {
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
}
