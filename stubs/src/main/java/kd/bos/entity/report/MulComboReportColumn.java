// Stand-in for the host platform's report multi-select combo column.
package kd.bos.entity.report;

public class MulComboReportColumn extends ComboReportColumn {
	private static final long serialVersionUID = 1L;
}
