// Stand-in for the host platform's public report parameters (row limits in units of 10000); the demo data sets none, so defaults apply.
package kd.bos.entity.report;

public class ReportSysPublicParameter {
	public static int getMaxQueryLimit() {
		return 10;
	}

	public static int getMaxExportLimit() {
		return 100;
	}
}
