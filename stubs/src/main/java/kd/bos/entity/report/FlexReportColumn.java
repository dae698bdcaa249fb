// Stand-in for the host platform's report flex column.
package kd.bos.entity.report;

public class FlexReportColumn extends ReportColumn {
	private static final long serialVersionUID = 1L;

	private boolean expandBaseProp;

	public boolean isExpandBaseProp() {
		return expandBaseProp;
	}

	public void setExpandBaseProp(boolean expandBaseProp) {
		this.expandBaseProp = expandBaseProp;
	}
}
