/*
 * Controller of a list page. It runs the page's calls like any form controller: loadData creates
 * the list form's own data and lets the list view update, which binds the grid; search hands the
 * filter control's conditions to the list view.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterParameter;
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
}
