// Stand-in for the host platform's report decimal column with its display format.
package kd.bos.entity.report;

public class DecimalReportColumn extends ReportColumn {
	private static final long serialVersionUID = 1L;

	private String displayFormatString;

	public String getDisplayFormatString() {
		return displayFormatString;
	}

	public void setDisplayFormatString(String displayFormatString) {
		this.displayFormatString = displayFormatString;
	}
}
