/*
 * The contract for report exporters. By default exportExcel returns no link.
 */
package kd.bos.mvc.report.export;

import kd.bos.mvc.report.ReportView;

/**
 * 报表导出入口
 */
public interface IReportExport {

    void export();

    void setReportView(ReportView view);

    default String exportExcel() {
        return null;
    }

}
