/*
 * The query state a ListDataProvider works on: the query builder, the list, primary-key and key
 * fields, the entity type, the extra filters and order, and the export, custom-provider and
 * forced-SQL flags. The filter list is never null, so callers may add to it directly.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.orm.query.QFilter;

class ListDataProviderContext {

	private QueryBuilder queryBuilder;

	private String orderByExpr;

	private List<QFilter> qFilters = new ArrayList<>(10);

	private List<ListField> listFields;

	private List<ListField> pkFields;

	private List<ListField> keyFields;

	private EntityType entityType;

	private boolean customListDataProvider;

	private boolean forExport;

	private boolean forceSqlQuery;

	private BillListContext billListContext;

	QueryBuilder getQueryBuilder() {
		return queryBuilder;
	}

	void setQueryBuilder(QueryBuilder queryBuilder) {
		this.queryBuilder = queryBuilder;
	}

	String getOrderByExpr() {
		return orderByExpr;
	}

	void setOrderByExpr(String orderByExpr) {
		this.orderByExpr = orderByExpr;
	}

	List<QFilter> getQFilters() {
		return qFilters;
	}

	/**
	 * A null list is replaced by an empty one, so getQFilters stays safe to add to.
	 */
	void setQFilters(List<QFilter> qFilters) {
		this.qFilters = qFilters == null ? new ArrayList<>(10) : qFilters;
	}

	List<ListField> getListFields() {
		return listFields;
	}

	void setListFields(List<ListField> listFields) {
		this.listFields = listFields;
	}

	List<ListField> getPkFields() {
		return pkFields;
	}

	void setPkFields(List<ListField> pkFields) {
		this.pkFields = pkFields;
	}

	List<ListField> getKeyFields() {
		return keyFields;
	}

	void setKeyFields(List<ListField> keyFields) {
		this.keyFields = keyFields;
	}

	EntityType getEntityType() {
		return entityType;
	}

	void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}

	boolean isCustomListDataProvider() {
		return customListDataProvider;
	}

	void setCustomListDataProvider(boolean customListDataProvider) {
		this.customListDataProvider = customListDataProvider;
	}

	boolean isForExport() {
		return forExport;
	}

	void setForExport(boolean forExport) {
		this.forExport = forExport;
	}

	boolean isForceSqlQuery() {
		return forceSqlQuery;
	}

	void setForceSqlQuery(boolean forceSqlQuery) {
		this.forceSqlQuery = forceSqlQuery;
	}

	BillListContext getBillListContext() {
		return billListContext;
	}

	void setBillListContext(BillListContext billListContext) {
		this.billListContext = billListContext;
	}
}
