/*
 * Controller of a list page. It runs the page's calls like any form controller: loadData creates
 * the list form's own data and lets the list view update, which binds the grid; search hands the
 * filter control's conditions to the list view; export, importData and printPreview run the
 * list's Excel export, the import of uploaded files and the print preview.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.print.PaperSetting;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormController;
import kd.bos.orm.query.QFilter;

/**
 * 列表界面控制器
 */
public class ListController extends FormController {

	public ListController(IFormView view) {
		super(view);
	}

	/**
	 * The filter control's search. Each condition is {"fieldName":..,"compareType":..,"value":..}
	 * (compare types as QFilter takes them: =, !=, >, <, like, in ...).
	 */
	public void search(List<Map<String, Object>> conditions) {
		List<QFilter> qFilters = new ArrayList<>(conditions.size());
		List<String> selectFields = new ArrayList<>(conditions.size());
		for (Map<String, Object> condition : conditions) {
			String fieldName = (String) condition.get("fieldName");
			qFilters.add(new QFilter(fieldName, (String) condition.get("compareType"), condition.get("value")));
			if (!selectFields.contains(fieldName)) {
				selectFields.add(fieldName);
			}
		}
		FilterParameter filterParameter = new FilterParameter(qFilters, null);
		filterParameter.setSelectFields(selectFields);
		((ListView) view).search(filterParameter);
	}

	/** Exports the list to Excel (templateId 0: the list's own columns); the client downloads it. */
	public void export(long templateId, boolean selectedFields) {
		((AbstractListView) view).export(templateId, selectedFields);
	}

	/** Imports the uploaded files (their temporary file URLs) in the background; type new, override or overridenew. */
	public void importData(List<String> urls, String type) {
		((AbstractListView) view).importData(urls, type);
	}

	/** The current page of the list as a PDF, which the client opens. */
	public void printPreview() {
		String url = ((AbstractListView) view).preview(new PaperSetting());
		if (StringUtils.isNotBlank(url)) {
			view.openUrl(url);
		}
	}
}
