// Stand-in for the host platform's description of one list query: select, filters, order, page and sums.
package kd.bos.entity.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.orm.query.QFilter;

public class QueryBuilder {
	private List<ListField> sumFields = new ArrayList<>();
	private String selectFields;
	private QFilter[] filters = new QFilter[0];
	private String orderBys;
	private int start;
	private int limit = -1;
	private EntityType entityType;
	private String entityName;
	private DynamicObjectType returnEntityType;
	private List<ListField> visibleSelectFieldList = new ArrayList<>();
	private List<ListField> decimalFields = new ArrayList<>();
	private List<ListField> pkFields = new ArrayList<>();
	private List<String> groupBySumFields = new ArrayList<>();
	private String groupBy;
	private String seqField;
	private String routeKey;
	private String achiveKey;
	private int maxReturnData = -1;
	private int timeOutSecends;
	private boolean needResum;
	private boolean mergeRow;
	private boolean selectedAllRows;
	private boolean exceedMaxCount;

	public QueryBuilder() {
	}

	public QueryBuilder(List<ListField> sumFields, String selectFields, QFilter[] filters, String orderBys, int start,
			int limit, EntityType entityType, List<ListField> visibleSelectFieldList) {
		this.sumFields = sumFields;
		this.selectFields = selectFields;
		this.filters = filters;
		this.orderBys = orderBys;
		this.start = start;
		this.limit = limit;
		this.entityType = entityType;
		this.entityName = entityType == null ? null : entityType.getName();
		this.visibleSelectFieldList = visibleSelectFieldList;
	}

	public List<ListField> getSumFields() {
		return sumFields;
	}

	/** The fields whose totals are queried. */
	public List<ListField> getQuerySumFields() {
		return sumFields;
	}

	public String getSelectFields() {
		return selectFields;
	}

	public QFilter[] getFilters() {
		return filters;
	}

	public void setFilters(QFilter[] filters) {
		this.filters = filters;
	}

	public String getOrderBys() {
		return orderBys;
	}

	public void setOrderBys(String orderBys) {
		this.orderBys = orderBys;
	}

	public int getStart() {
		return start;
	}

	public int getLimit() {
		return limit;
	}

	public EntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public DynamicObjectType getReturnEntityType() {
		return returnEntityType;
	}

	public void setReturnEntityType(DynamicObjectType returnEntityType) {
		this.returnEntityType = returnEntityType;
	}

	public List<ListField> getVisibleSelectFieldList() {
		return visibleSelectFieldList;
	}

	public List<ListField> getDecimalFields() {
		return decimalFields;
	}

	public void setDecimalFields(List<ListField> decimalFields) {
		this.decimalFields = decimalFields;
	}

	public List<ListField> getPkFields() {
		return pkFields;
	}

	public void setPkFields(List<ListField> pkFields) {
		this.pkFields = pkFields;
	}

	public List<String> getGroupBySumFields() {
		return groupBySumFields;
	}

	public void setGroupBySumFields(List<String> groupBySumFields) {
		this.groupBySumFields = groupBySumFields == null ? new ArrayList<>() : groupBySumFields;
	}

	public String getGroupBy() {
		return groupBy;
	}

	public void setGroupBy(String groupBy) {
		this.groupBy = groupBy;
	}

	public String getSeqField() {
		return seqField;
	}

	public void setSeqField(String seqField) {
		this.seqField = seqField;
	}

	public String getRouteKey() {
		return routeKey;
	}

	public void setRouteKey(String routeKey) {
		this.routeKey = routeKey;
	}

	public String getAchiveKey() {
		return achiveKey;
	}

	public void setAchiveKey(String achiveKey) {
		this.achiveKey = achiveKey;
	}

	public int getMaxReturnData() {
		return maxReturnData;
	}

	public void setMaxReturnData(int maxReturnData) {
		this.maxReturnData = maxReturnData;
	}

	public int getTimeOutSecends() {
		return timeOutSecends;
	}

	public void setTimeOutSecends(int timeOutSecends) {
		this.timeOutSecends = timeOutSecends;
	}

	public boolean isNeedResum() {
		return needResum;
	}

	public void setNeedResum(boolean needResum) {
		this.needResum = needResum;
	}

	public boolean isMergeRow() {
		return mergeRow;
	}

	public void setMergeRow(boolean mergeRow) {
		this.mergeRow = mergeRow;
	}

	public boolean isSelectedAllRows() {
		return selectedAllRows;
	}

	public void setSelectedAllRows(boolean selectedAllRows) {
		this.selectedAllRows = selectedAllRows;
	}

	public boolean isExceedMaxCount() {
		return exceedMaxCount;
	}

	public void setExceedMaxCount(boolean exceedMaxCount) {
		this.exceedMaxCount = exceedMaxCount;
	}
}
