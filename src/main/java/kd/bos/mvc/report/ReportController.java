/*
 * Controller of a report page. It runs the page's calls like any form controller. loadData loads
 * the filter page (the report form's own fields) and keeps the result area hidden behind the
 * default image panel until a query runs. refresh, the browser's search, turns the filter values
 * into the query parameter and starts the query through the view (ReportView.refresh).
 */
package kd.bos.mvc.report;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.mvc.form.FormController;

/**
 * 报表界面控制器
 */
public class ReportController extends FormController {

	private static final String[] RESULT_KEYS = { "splitcontainerap", "reportlistap" };

	public ReportController(ReportView view) {
		super(view);
	}

	@Override
	public void loadData() {
		super.loadData();
		ReportView reportView = (ReportView) view;
		for (String key : RESULT_KEYS) {
			if (reportView.getReportForm().getItems().stream().anyMatch(c -> key.equals(c.getKey()))) {
				reportView.setVisible(Boolean.FALSE, key);
			}
		}
	}

	/**
	 * Queries with the filter's current values: each field of the filter model becomes a filter
	 * item of that key, a basedata value by its primary key.
	 */
	public void refresh() {
		IDataModel model = view.getModel();
		FilterInfo filter = new FilterInfo();
		for (IDataEntityProperty property : model.getDataEntityType().getProperties()) {
			Object value = model.getValue(property.getName());
			filter.addFilterItem(property.getName(),
					value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
		}
		ReportQueryParam param = ((ReportView) view).getQueryParam();
		param.setFilter(filter);
		((ReportView) view).setQueryParam(param);
		((ReportView) view).refresh();
	}
}
