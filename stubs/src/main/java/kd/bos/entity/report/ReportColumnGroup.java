// Stand-in for the host platform's group header over report columns.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.IColumnGroup;

public class ReportColumnGroup extends AbstractReportColumn implements IColumnGroup {
	private static final long serialVersionUID = 1L;

	private List<AbstractReportColumn> children = new ArrayList<>();
	private boolean merge;
	private boolean headerMerge;
	private String tableHeaderCellBackColor;
	private String textAlign;

	public List<AbstractReportColumn> getChildren() {
		return children;
	}

	public void setChildren(List<AbstractReportColumn> children) {
		this.children = children;
	}

	public boolean isMerge() {
		return merge;
	}

	public void setMerge(boolean merge) {
		this.merge = merge;
	}

	public boolean isHeaderMerge() {
		return headerMerge;
	}

	public void setHeaderMerge(boolean headerMerge) {
		this.headerMerge = headerMerge;
	}

	public String getTableHeaderCellBackColor() {
		return tableHeaderCellBackColor;
	}

	public void setTableHeaderCellBackColor(String tableHeaderCellBackColor) {
		this.tableHeaderCellBackColor = tableHeaderCellBackColor;
	}

	public String getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}
}
