// Stand-in for the host platform's common state of report list and tree models: page, control and report type.
package kd.bos.report;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.form.IFormView;

public abstract class AbstractReportModel {
	private IFormView view;
	private String pageId;
	private String ctrlId;
	private DynamicObjectType itemType;
	private boolean asynQuery;

	protected abstract void query();

	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getCtrlId() {
		return ctrlId;
	}

	public void setCtrlId(String ctrlId) {
		this.ctrlId = ctrlId;
	}

	public DynamicObjectType getItemType() {
		return itemType;
	}

	public void setItemType(DynamicObjectType itemType) {
		this.itemType = itemType;
	}

	public boolean isAsynQuery() {
		return asynQuery;
	}

	public void setAsynQuery(boolean asynQuery) {
		this.asynQuery = asynQuery;
	}

	public IReportCache getReportCache() {
		return ReportCacheManager.getInstance().getCache();
	}
}
