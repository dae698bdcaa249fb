// Stand-in for the host platform's report date-time column with its display mask.
package kd.bos.entity.report;

public class DateTimeReportColumn extends ReportColumn {
	private static final long serialVersionUID = 1L;

	private String mask;

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}
}
