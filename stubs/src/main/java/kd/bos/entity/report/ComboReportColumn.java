// Stand-in for the host platform's report combo column with its items.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboReportColumn extends ReportColumn {
	private static final long serialVersionUID = 1L;

	private List<ValueMapItem> comboItems = new ArrayList<>();

	public List<ValueMapItem> getComboItems() {
		return comboItems;
	}

	public void setComboItems(List<ValueMapItem> comboItems) {
		this.comboItems = comboItems;
	}
}
