// Stand-in for the host platform's bill list configuration.
package kd.bos.entity.datamodel;

public class BillListConfig {
	private boolean includeKeyFields4SelectedAllRows;
	private boolean onlyPK4SelectedAllRows;

	public boolean isIncludeKeyFields4SelectedAllRows() {
		return includeKeyFields4SelectedAllRows;
	}

	public void setIncludeKeyFields4SelectedAllRows(boolean value) {
		this.includeKeyFields4SelectedAllRows = value;
	}

	public boolean isOnlyPK4SelectedAllRows() {
		return onlyPK4SelectedAllRows;
	}

	public void setOnlyPK4SelectedAllRows(boolean value) {
		this.onlyPK4SelectedAllRows = value;
	}
}
