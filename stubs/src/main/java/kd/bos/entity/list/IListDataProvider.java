// Stand-in for the host platform's list data provider contract (fields, filters and the row queries).
package kd.bos.entity.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.orm.query.QFilter;

public interface IListDataProvider {
	void setQueryBuilder(QueryBuilder queryBuilder);

	String getOrderByExpr();

	void setOrderByExpr(String orderByExpr);

	List<QFilter> getQFilters();

	List<ListField> getListFields();

	void setListFields(List<ListField> listFields);

	List<ListField> getPKFields();

	void setPKFields(List<ListField> pkFields);

	List<ListField> getKeyFields();

	void setKeyFields(List<ListField> keyFields);

	EntityType getEntityType();

	void setEntityType(EntityType entityType);

	QueryResult getQueryResult();

	List<ListField> getVisibleSelectFieldList();

	void setVisibleSelectFieldList(List<ListField> visibleSelectFieldList);

	ListUserOption getListUserOption();

	boolean isNeedResum();

	void setCustomListDataProvider(boolean customListDataProvider);

	DynamicObjectCollection getData(int start, int limit);

	int getRealCount();

	int getMaxCount();

	boolean isExceedMaxCount();

	int getBillDataCount();

	List<SummaryResult> getSummaryResults();

	int getMaxReturnData();

	void setForceSqlQuery(boolean forceSqlQuery);
}
