/*
 * Static entry points that pick an exporter for a view and delegate the work to it.
 */
package kd.bos.mvc.report.export;

import kd.bos.mvc.report.ReportView;

public class ReportExportManager {

    private ReportExportManager() {
        throw new IllegalStateException("ReportExportManager Utility class");
    }

    public static void export(ReportView view) {
        IReportExport reportExport = getReportExport(view);
        reportExport.export();
    }

    public static String exportExcel(ReportView view) {
        IReportExport reportExport = getReportExport(view);
        return reportExport.exportExcel();
    }

    public static IReportExport getReportExport(ReportView view) {
        String exportType = "commonExcel";
        // Views flagged as large data get the asynchronous exporter under the key "largeData", and
        // all other views get "commonExcel". The factory resolves the key, and the view is
        // attached before the exporter is returned.
        if (view.isLargeData()) {
            exportType = "largeData";
        }

        IReportExport reportExport = ReportExportFactory.getReportExport(exportType);
        reportExport.setReportView(view);
        return reportExport;
    }
}
