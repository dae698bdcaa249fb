// Stand-in for the host platform's report cache contract: query parameters, results and progress per page.
package kd.bos.entity.report;

public interface IReportCache {
	void setReportTaskParam(String pageId, String ctrlId, ReportTaskParam param);

	ReportTaskParam getReportTaskParam(String pageId, String ctrlId);

	void setReportQueryParam(String pageId, ReportQueryParam queryParam);

	ReportQueryParam getReportQueryParam(String pageId);

	Object getOtherQueryParam(ReportTaskParam param, String pageId);

	void setReportTaskResult(String pageId, String ctrlId, ReportTaskResult result);

	ReportTaskResult getReportTaskResult(String pageId, String ctrlId);

	TreeModel getReportTreeModel(String pageId);

	void setReportTreeModel(String pageId, TreeModel treeModel);

	void setExceptionMsg(String pageId, String msg);

	void setProgress(String pageId, int progress);

	int getProgress(String pageId);

	void setProgressType(String pageId, String type);

	String getProgressType(String pageId);

	void setDownloadUrl(String pageId, String url);

	String getDownloadUrl(String pageId);

	void clear(String pageId, String ctrlId);

	ReportException getException(String pageId);

	String getExcptionMsg(String pageId);

	void clearExceptionMsg(String pageId);

	ReportMessage getMessage(String pageId);

	boolean isLargeData(String pageId);

	void setLargeData(String pageId, boolean largeData);

	void setReportResultLimit(String pageId, String ctrlId, ReportResultLimit limit);

	ReportResultLimit getReportResultLimit(String pageId, String ctrlId);
}
