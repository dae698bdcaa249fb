// Stand-in for the host platform's fuzzy-search setting of a basedata: drop-down columns, searched fields, page size, order.
package kd.bos.entity.param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FuzzySearch implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<ShowColumn> comboListFields = new ArrayList<>();
	private List<String> searchFields = new ArrayList<>();
	private int pageSize;
	private String sortOrder;
	private boolean defaultSort = true;

	public List<ShowColumn> getComboListFields() {
		return comboListFields;
	}

	public List<String> getSearchFields() {
		return searchFields;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public boolean isDefaultSort() {
		return defaultSort;
	}

	public void setDefaultSort(boolean defaultSort) {
		this.defaultSort = defaultSort;
	}
}
