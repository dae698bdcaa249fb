// Stand-in for the host platform's key of a bill layout lookup (organization and bill type).
package kd.bos.entity.bill;

public class BillLayoutParameter {
	private long orgId;
	private long billTypeId;

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public long getBillTypeId() {
		return billTypeId;
	}

	public void setBillTypeId(long billTypeId) {
		this.billTypeId = billTypeId;
	}
}
