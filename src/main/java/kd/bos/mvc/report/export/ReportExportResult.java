/*
 * A serializable holder for an export's download link and any report exception left for the page.
 * Either value may be null.
 */
package kd.bos.mvc.report.export;

import java.io.Serializable;

import kd.bos.entity.report.ReportException;

public class ReportExportResult implements Serializable {

    private static final long serialVersionUID = 764662802190716633L;
    private String url;
    private ReportException exception;

    public ReportExportResult() {
    }

    public ReportExportResult(String url) {
        this.url = url;
    }

    public ReportExportResult(ReportException exception) {
        this.exception = exception;
    }

    public ReportExportResult(String url, ReportException exception) {
        this.url = url;
        this.exception = exception;
    }

    public String getUrl() {
        return url;
    }

    public ReportException getException() {
        return exception;
    }

    /**
     * The exception can be replaced after construction, but the URL can only be set through a
     * constructor.
     */
    public void setException(ReportException exception) {
        this.exception = exception;
    }
}
