// Stand-in for the host platform's filter, sort and select settings of a list query.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class FilterParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	private QFilter filter;
	private List<QFilter> qFilters = new ArrayList<>();
	private String orderBy;
	private List<String> selectFields = new ArrayList<>();
	private String selectEntity;

	public FilterParameter() {
	}

	public FilterParameter(List<QFilter> qFilters, String orderBy) {
		this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
		this.orderBy = orderBy;
	}

	public QFilter getFilter() {
		return filter;
	}

	public void setFilter(QFilter filter) {
		this.filter = filter;
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public void setQFilters(List<QFilter> qFilters) {
		this.qFilters = qFilters;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public List<String> getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(List<String> selectFields) {
		this.selectFields = selectFields;
	}

	public String getSelectEntity() {
		return selectEntity;
	}

	public void setSelectEntity(String selectEntity) {
		this.selectEntity = selectEntity;
	}
}
