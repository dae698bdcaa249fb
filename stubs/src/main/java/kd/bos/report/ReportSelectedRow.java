// Stand-in for the host platform's reference to the row clicked in a report's left list.
package kd.bos.report;

import java.io.Serializable;

public class ReportSelectedRow implements Serializable {
	private static final long serialVersionUID = 1L;

	private String ctrlId;
	private int rowIndex;
	private String entityId;

	public String getCtrlId() {
		return ctrlId;
	}

	public void setCtrlId(String ctrlId) {
		this.ctrlId = ctrlId;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
}
