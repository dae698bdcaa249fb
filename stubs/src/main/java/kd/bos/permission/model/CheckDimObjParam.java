// Stand-in for the host platform's per-record dimension of a permission check.
package kd.bos.permission.model;

public class CheckDimObjParam {
	private Long dimensionOrg;

	public Long getDimensionOrg() {
		return dimensionOrg;
	}

	public void setDimensionOrg(Long dimensionOrg) {
		this.dimensionOrg = dimensionOrg;
	}
}
