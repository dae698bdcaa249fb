// Stand-in for the host platform's parameter of a basedata fuzzy lookup: entity, fields, search text, row range, filters.
package kd.bos.filter.helper;

import java.util.List;
import java.util.Map;

import kd.bos.entity.BasedataEntityType;
import kd.bos.list.ListShowParameter;

public class QueryLookUpdataParameter {
	final BasedataEntityType entityType;
	final List<String> showFields;
	final int start;
	final int limit;
	private final Map<String, Integer> fieldsIndexMap;
	ListShowParameter para;
	boolean defaultSort;

	/** start is the 1-based first row, limit the row number after the last one to return. */
	public QueryLookUpdataParameter(BasedataEntityType entityType, List<String> searchFields, List<String> showFields,
			String searchValue, int start, int limit, Map<String, Integer> fieldsIndexMap) {
		this.entityType = entityType;
		this.showFields = showFields;
		this.start = start;
		this.limit = limit;
		this.fieldsIndexMap = fieldsIndexMap;
	}

	public void setPara(ListShowParameter para) {
		this.para = para;
	}

	public void setSortOrder(String sortOrder) {
	}

	public void setDefaultSort(boolean defaultSort) {
		this.defaultSort = defaultSort;
	}

	public Map<String, Integer> getFieldsIndexMap() {
		return fieldsIndexMap;
	}
}
