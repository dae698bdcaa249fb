/*
 * Creates the exporter for an export type: "largeData" gives the background large-data exporter,
 * any other type the synchronous Excel exporter. Each call returns a new instance, because the
 * caller attaches its own view to it.
 */
package kd.bos.mvc.report.export;

public class ReportExportFactory {

	public static final String COMMON_EXCEL = "commonExcel";

	public static final String LARGE_DATA = "largeData";

	private ReportExportFactory() {
		throw new IllegalStateException("ReportExportFactory Utility class");
	}

	public static IReportExport getReportExport(String exportType) {
		if (LARGE_DATA.equals(exportType)) {
			return new LargeDataExcelExport();
		}
		return new CommonExcelExport();
	}
}
