/*
 * Starts a report query by submitting the view's query parameter to one data control, checked in
 * order: report tree, then left list, then report list. For asynchronous views it then shows the
 * progress bar, sets its percent to zero, records the page's progress type as "query" in the
 * report cache and starts the bar. The parameter is stored on the view last.
 */
package kd.bos.mvc.report.query;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.ProgressBar;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportTree;

/**
 * 报表查询管理器
 *
 */
public class ReportQueryManager {
    private static final String CONTROL_PROGRESSBARAP = "progressbarap";
    private static final String PROGRESSTYPE_QUERY = "query";
    private ReportView view;
    private ReportQueryParam queryParam;

    public ReportQueryManager(ReportView view, ReportQueryParam queryParam) {
        this.view = view;
        this.queryParam = queryParam;
    }

    public void query() {
        // Only the first control found is queried. If none exists, nothing is submitted, but the
        // parameter is still stored.
        if (this.view.getReportTree() != null)
            queryReportTree();
        else if (this.view.getLeftList() != null)
            queryLeftList();
        else if (this.view.getReportList() != null) {
            queryReportList();
        }
        if ((this.view.isAsynQuery()) && (this.view.getControl("progressbarap") != null)) {
            this.view.setVisible(Boolean.valueOf(true), new String[]{"progressbarap"});
            ProgressBar bar = (ProgressBar) this.view.getControl("progressbarap");
            this.view.getReportCache().setProgressType(this.view.getPageId(), "query");
            IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
            // Percent is reset before start so a repeated query does not resume an earlier bar
            // value.
            proxy.setFieldProperty(bar.getKey(), "percent", Integer.valueOf(0));
            bar.start();
        }
        this.view.setQueryParam(this.queryParam);
    }

    private void queryReportTree() {
        ReportTree reportTree = this.view.getReportTree();
        reportTree.submitTask(this.queryParam);
        // Synchronous queries show data right after submission. Asynchronous ones skip this.
        if (!this.view.isAsynQuery()) reportTree.showData();
    }

    private void queryLeftList() {
        ReportList leftList = this.view.getLeftList();
        leftList.setAsynQuery(this.view.isAsynQuery());
        leftList.setDefaultSelectRow(true);
        leftList.submitTask(this.queryParam, null);
        // Synchronous mode loads the right list at once for row 0, matching the default selected
        // row set above.
        if (!this.view.isAsynQuery()) this.view.queryRightList(leftList.getKey(), 0);
    }

    private void queryReportList() {
        ReportList reportList = this.view.getReportList();
        reportList.setAsynQuery(this.view.isAsynQuery());
        reportList.submitTask(this.queryParam, null);
    }
}
