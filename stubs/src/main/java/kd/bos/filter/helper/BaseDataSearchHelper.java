// Stand-in for the host platform's basedata fuzzy search: settings from the demo metadata, rows from the demo data.
package kd.bos.filter.helper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseDataControllerService;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.ShowColumn;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DemoData;
import kd.bos.standin.HostServiceRegistry;

public class BaseDataSearchHelper {
	static {
		HostServiceRegistry.register("BaseDataControllerService", new BaseDataControllerService());
	}

	private final QueryLookUpdataParameter param;

	public BaseDataSearchHelper(QueryLookUpdataParameter param) {
		this.param = param;
	}

	/** Number and name are shown and searched. */
	public static FuzzySearch loadLookUpSetting(BasedataEntityType type) {
		FuzzySearch setting = new FuzzySearch();
		for (String key : new String[] { type.getNumberProperty(), type.getNameProperty() }) {
			if (key != null) {
				setting.getComboListFields().add(new ShowColumn(key, null, 156, false));
				setting.getSearchFields().add(key);
			}
		}
		return setting;
	}

	/** Gives the columns without caption the display name of their field. */
	public static void setComboFieldCaption(BasedataEntityType type, FuzzySearch setting) {
		List<ShowColumn> columns = setting.getComboListFields();
		for (int i = 0; i < columns.size(); i++) {
			ShowColumn col = columns.get(i);
			if (col.getCaption() == null && type.findProperty(col.getId()) != null) {
				columns.set(i, new ShowColumn(col.getId(), type.findProperty(col.getId()).getDisplayName().toString(),
						col.getWidth(), col.isCustom()));
			}
		}
	}

	/** Any of the fields contains the text; null for a blank text. */
	public static QFilter getSearchFilter(String value, List<String> fields, String entityName) {
		QFilter filter = null;
		for (String field : value == null || value.isEmpty() ? new ArrayList<String>() : fields) {
			QFilter like = new QFilter(field, "like", "%" + value + "%");
			filter = filter == null ? like : filter.or(like);
		}
		return filter;
	}

	/** Each shown field's column index. */
	public static Map<String, Integer> getFieldsIndexMap(BasedataEntityType type, List<String> showFields) {
		Map<String, Integer> map = new HashMap<>();
		for (int i = 0; i < showFields.size(); i++) {
			map.put(showFields.get(i), i);
		}
		return map;
	}

	/** The rows passing the list filters, by number unless sorted otherwise, from row start up to limit, each with its id and shown fields. */
	public List<Object> queryLookUpdata() {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : DemoData.rows(param.entityType.getName())) {
			if (QFilter.testAll(param.para.getListFilterParameter().getQFilters().toArray(new QFilter[0]), row)) {
				rows.add(row);
			}
		}
		if (param.defaultSort) {
			String number = param.entityType.getNumberProperty();
			rows.sort(Comparator.comparing(r -> String.valueOf(r.get(number))));
		}
		List<Object> result = new ArrayList<>();
		for (int i = Math.max(param.start - 1, 0); i < Math.min(param.limit, rows.size()); i++) {
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("id", rows.get(i).get("id"));
			for (String field : param.showFields) {
				data.put(field, rows.get(i).get(field));
			}
			result.add(data);
		}
		return result;
	}
}
