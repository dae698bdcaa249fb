// Stand-in for the host platform's report multi-basedata column.
package kd.bos.entity.report;

public class MulBasedataReportColumn extends ReportColumn {
	private static final long serialVersionUID = 1L;
}
