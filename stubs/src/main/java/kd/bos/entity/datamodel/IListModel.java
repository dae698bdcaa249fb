// Stand-in for the host platform's list data model; the project's ListModel implements it.
package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityType;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.permission.api.FieldControlRules;

public interface IListModel {
	void setListFields(List<ListField> listFields);

	void setPageId(String pageId);

	void setFilterParameter(FilterParameter parameter);

	void setFieldCotnrolRules(FieldControlRules fieldControlRules);

	EntityType getDataEntityType();

	Map<String, Object> getQingData(int start, int limit);
	void setEntityId(String entityId);
	void setListModelContext(ListModelContext listModelContext);
	void setDataEntityType(EntityType entityType);
	Map<String, Object> getData(int start, int limit);
	int getRealCount();
	List<SummaryResult> getSummaryResults();
	void queryExportData(int start, int limit);
	QueryResult getQueryResult();
}
