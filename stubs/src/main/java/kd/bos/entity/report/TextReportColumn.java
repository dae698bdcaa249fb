// Stand-in for the host platform's report text column.
package kd.bos.entity.report;

public class TextReportColumn extends ReportColumn {
	private static final long serialVersionUID = 1L;

	private boolean password;

	public boolean isPassword() {
		return password;
	}

	public void setPassword(boolean password) {
		this.password = password;
	}
}
