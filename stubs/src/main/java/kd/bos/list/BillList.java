// Stand-in for the host platform's bill list grid control: its settings, listeners, filters and selection.
package kd.bos.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListModelContext;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.field.events.ListExpandEvent;
import kd.bos.list.events.BillListGetEntityTypeListener;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.ListBeforeBindDataEvent;
import kd.bos.list.events.ListHyperLinkClickEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.list.events.SetCellFieldValueListener;
import kd.bos.list.events.SetCellsDataListener;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.standin.DemoData;

public class BillList extends AbstractGrid {
	private String billFormId;
	private String entityId;
	private String entryEntity;
	private String defaultView;
	private String ctlTips;
	private String filter;
	private String queryType;
	private String sortSetting;
	private String summaryFieldId;
	private List<String> summaryFieldIds = new ArrayList<>();
	private List<String> mulCurrencyFields = new ArrayList<>();
	private int pageRow = 20;
	private boolean hasFilter;
	private boolean multi = true;
	private boolean selectedAll;
	private boolean defaultOrder;
	private boolean keepEntrySeqOrder;
	private boolean multiOrder;
	private ControlContext context = new ControlContext();
	private ListUserOption listUserOption = new ListUserOption();
	private IListModel listModel;
	private FilterParameter filterParameter = new FilterParameter();
	private FilterParameter queryFilterParameter = new FilterParameter();
	private FilterParameter clientQueryFilterParameter = new FilterParameter();
	private BeforeCreateListColumnsArgs beforeCreateListColumnsArgs;
	private List<Map<String, Object>> listFieldsControlColumns = new ArrayList<>();
	private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
	private String selectedRowCondition;
	private List<Long> selectedMainOrgIds = new ArrayList<>();
	private QFilter mainOrgQFilter;
	private QFilter specialDataPermQFilter;
	/** Narrows the grid's query to the chosen rows while they are queried. */
	private QFilter selectedRowsQFilter;
	private List<QFilter> dataPermQFilters = new ArrayList<>();
	private FieldControlRules fieldControlRules;

	private final List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();
	private final List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();
	private final List<CreateListColumnsListener> createListColumnsListeners = new ArrayList<>();
	/**
	 * Stores the listeners given to the add methods below. This stub calls only the row-click
	 * listeners, and only on a double-click; it never calls the others. The platform's list raises
	 * setFilter, createListDataProvider, beforePackageData and hyperlink-click events to the
	 * listeners it is given.
	 */
	private final List<Object> listeners = new ArrayList<>();

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	public String getEntityId() {
		return entityId == null ? billFormId : entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	/** The entity the list shows, from the metadata. */
	public EntityType getEntityType() {
		return EntityMetadataCache.getDataEntityType(getEntityId());
	}

	public String getEntryEntity() {
		return entryEntity;
	}

	public void setEntryEntity(String entryEntity) {
		this.entryEntity = entryEntity;
	}

	public String getDefaultView() {
		return defaultView;
	}

	public void setDefaultView(String defaultView) {
		this.defaultView = defaultView;
	}

	public String getCtlTips() {
		return ctlTips;
	}

	public void setCtlTips(String ctlTips) {
		this.ctlTips = ctlTips;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getQueryType() {
		return queryType;
	}

	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	public String getSortSetting() {
		return sortSetting;
	}

	public void setSortSetting(String sortSetting) {
		this.sortSetting = sortSetting;
	}

	public String getSummaryFieldId() {
		return summaryFieldId;
	}

	public void setSummaryFieldId(String summaryFieldId) {
		this.summaryFieldId = summaryFieldId;
	}

	public List<String> getSummaryFieldIds() {
		return summaryFieldIds;
	}

	public void setSummaryFieldIds(List<String> summaryFieldIds) {
		this.summaryFieldIds = summaryFieldIds;
	}

	public List<String> getMulCurrencyFields() {
		return mulCurrencyFields;
	}

	public void setMulCurrencyFields(List<String> mulCurrencyFields) {
		this.mulCurrencyFields = mulCurrencyFields;
	}

	public int getPageRow() {
		return pageRow;
	}

	public void setPageRow(int pageRow) {
		this.pageRow = pageRow;
	}

	public boolean isHasFilter() {
		return hasFilter;
	}

	public void setHasFilter(boolean hasFilter) {
		this.hasFilter = hasFilter;
	}

	public boolean isMulti() {
		return multi;
	}

	public void setMulti(boolean multi) {
		this.multi = multi;
	}

	public boolean isSelectedAll() {
		return selectedAll;
	}

	public void setSelectedAll(boolean selectedAll) {
		this.selectedAll = selectedAll;
	}

	public boolean isDefaultOrder() {
		return defaultOrder;
	}

	public void setDefaultOrder(boolean defaultOrder) {
		this.defaultOrder = defaultOrder;
	}

	public boolean isKeepEntrySeqOrder() {
		return keepEntrySeqOrder;
	}

	public void setKeepEntrySeqOrder(boolean keepEntrySeqOrder) {
		this.keepEntrySeqOrder = keepEntrySeqOrder;
	}

	public boolean isMultiOrder() {
		return multiOrder;
	}

	public void setMultiOrder(boolean multiOrder) {
		this.multiOrder = multiOrder;
	}

	public void setContext(ControlContext context) {
		this.context = context;
	}

	public ListUserOption getListUserOption() {
		return listUserOption;
	}

	public void setListUserOption(ListUserOption listUserOption) {
		this.listUserOption = listUserOption;
	}

	/** The grid's view state (selection, focus, paging) from the page's client proxy. */
	public AbstractGrid.GridState getEntryState() {
		IClientViewProxy proxy = getClientViewProxy();
		return proxy == null ? new AbstractGrid.GridState(getKey(), new HashMap<>()) : proxy.getEntryState(getKey());
	}

	/** The list model, the project's kd.bos.mvc.list.ListModel created by name. */
	public IListModel getListModel() {
		if (listModel == null) {
			try {
				listModel = (IListModel) Class.forName("kd.bos.mvc.list.ListModel").getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			if (view != null) {
				listModel.setPageId(view.getPageId());
			}
		}
		if (getEntityId() != null) {
			listModel.setEntityId(getEntityId());
		}
		return listModel;
	}

	/** One list field per shown column; a field the metadata marks "summary": 1 is totalled. */
	@SuppressWarnings("unchecked")
	public List<ListField> getListFields() {
		Set<String> sums = new HashSet<>();
		Map<String, Object> meta = DemoData.meta(getEntityId());
		for (Map<String, Object> field : meta == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) meta.get("fields")) {
			if (Integer.valueOf(1).equals(field.get("summary"))) {
				sums.add((String) field.get("key"));
			}
		}
		List<ListField> fields = new ArrayList<>();
		for (IListColumn column : getShowListColumns()) {
			ListField field = new ListField(column.getListFieldKey());
			field.setListFieldKey(column.getListFieldKey());
			field.setEntityName(getEntityId());
			field.setSummary(sums.contains(column.getListFieldKey()) ? 1 : 0);
			fields.add(field);
		}
		return fields;
	}

	/** The columns shown: those of the column arguments, else those in the control tree. */
	public List<IListColumn> getShowListColumns() {
		if (beforeCreateListColumnsArgs == null) {
			beforeCreateListColumnsArgs = ViewCommonUtil.createBeforeCreateListColumnArgs(this);
		}
		return new ArrayList<>(beforeCreateListColumnsArgs.getListColumns());
	}

	public void setBeforeCreateListColumnsArgs(BeforeCreateListColumnsArgs args) {
		this.beforeCreateListColumnsArgs = args;
	}

	/** The key of the grid's first grid view, else the grid's own key. */
	public String getListGridViewKey() {
		return items.stream().filter(c -> c instanceof ListGridView).map(c -> c.getKey()).findFirst().orElse(getKey());
	}

	public void setListFieldsControlColumns(List<Map<String, Object>> columns) {
		this.listFieldsControlColumns = columns;
	}

	public FilterParameter generalFilterParameter() {
		return filterParameter;
	}

	public void setFilterParameter(FilterParameter filterParameter) {
		this.filterParameter = filterParameter;
	}

	/** The tree's filter, kept in the page cache so later requests page the same rows. */
	public void setQueryFilterParameter(FilterParameter queryFilterParameter) {
		this.queryFilterParameter = queryFilterParameter;
		List<String> filters = new ArrayList<>();
		for (QFilter filter : queryFilterParameter == null ? new ArrayList<QFilter>() : queryFilterParameter.getQFilters()) {
			filters.add(filter.toSerializedString());
		}
		if (queryFilterParameter != null && queryFilterParameter.getFilter() != null) {
			filters.add(queryFilterParameter.getFilter().toSerializedString());
		}
		if (view != null) {
			view.getPageCache().put(getKey() + "_queryfilter", JSON.toJSONString(filters));
		}
	}

	private List<QFilter> getQueryFilters() {
		List<QFilter> filters = new ArrayList<>();
		String cached = view == null ? null : view.getPageCache().get(getKey() + "_queryfilter");
		for (String text : cached == null ? new ArrayList<String>() : JSON.parseArray(cached, String.class)) {
			filters.add(QFilter.fromSerializedString(text));
		}
		return filters;
	}

	public FilterParameter getClientQueryFilterParameter() {
		return clientQueryFilterParameter;
	}

	public void setClientQueryFilterParameter(FilterParameter clientQueryFilterParameter) {
		this.clientQueryFilterParameter = clientQueryFilterParameter == null ? new FilterParameter() : clientQueryFilterParameter;
	}

	public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
		this.selectedMainOrgIds = selectedMainOrgIds;
	}

	public void setMainOrgQFilter(QFilter mainOrgQFilter) {
		this.mainOrgQFilter = mainOrgQFilter;
		cache().put("mainOrgQFilter", mainOrgQFilter == null ? null : mainOrgQFilter.toString());
	}

	public void setSpecialDataPermQFilter(QFilter specialDataPermQFilter) {
		this.specialDataPermQFilter = specialDataPermQFilter;
		cache().put("specialDataPermQFilter", String.valueOf(specialDataPermQFilter));
	}

	@SuppressWarnings("unchecked")
	public void setDataPermQFilters(List<?> dataPermQFilters) {
		this.dataPermQFilters = (List<QFilter>) dataPermQFilters;
		cache().put("dataPermQFilters", String.valueOf(dataPermQFilters));
	}

	/** The field rules set on the grid, else those its page kept from an earlier request. */
	public FieldControlRules getFieldControlRules() {
		if (fieldControlRules == null && cache().get("fieldControlRules") != null) {
			fieldControlRules = JSON.parseObject(cache().get("fieldControlRules"), FieldControlRules.class);
		}
		return fieldControlRules;
	}

	public void setFieldControlRules(FieldControlRules fieldControlRules) {
		this.fieldControlRules = fieldControlRules;
		cache().put("fieldControlRules", JSON.toJSONString(fieldControlRules));
	}

	private ListCache cache() {
		return new ListCache(view == null ? null : view.getPageCache(), getKey());
	}

	public void putSelectedRows(ListSelectedRowCollection rows) {
		this.selectedRows = rows == null ? new ListSelectedRowCollection() : rows;
	}

	public void setSelectedRowCondition(String selectedRowCondition) {
		this.selectedRowCondition = selectedRowCondition;
	}

	public ListSelectedRowCollection getSelectedRows() {
		String cached = selectedRows.isEmpty() && view != null ? view.getPageCache().get(getKey() + "_selection") : null;
		if (cached != null) {
			selectedRows.addAll(JSON.parseArray(cached, ListSelectedRow.class));
		}
		return selectedRows;
	}

	public ListSelectedRowCollection getCurrentListAllRowCollection() {
		return selectedRows;
	}

	/** The focused selected row, else the first selected one, else null. */
	public ListSelectedRow getCurrentSelectedRowInfo() {
		int focus = getEntryState().getFocusRow();
		for (ListSelectedRow row : selectedRows) {
			if (row.getRowKey() == focus) {
				return row;
			}
		}
		return selectedRows.isEmpty() ? null : selectedRows.get(0);
	}

	public Object getFocusRowPkId() {
		ListSelectedRow row = getCurrentSelectedRowInfo();
		return row == null ? null : row.getPrimaryKeyValue();
	}

	public void clearSelection() {
		selectedRows = new ListSelectedRowCollection();
	}

	/** Rebinds the grid: the before-bind listeners set the filters, the after-bind listeners follow. */
	public void refresh() {
		ListBeforeBindDataEvent before = new ListBeforeBindDataEvent(this, null);
		for (BeforeBindDataListener listener : beforeBindDataListeners) {
			listener.beforeBindData(before);
		}
		if (before.isCancel()) {
			return;
		}
		bindPage(0);
		EventObject after = new EventObject(this);
		for (AfterBindDataListener listener : afterBindDataListeners) {
			listener.afterBindData(after);
		}
	}

	/** Client call: shows page pageIndex (from 0) of pageRows rows with the grid's current filters. */
	public void pageChange(int pageIndex, int pageRows) {
		getEntryState().setPageRows(pageRows);
		ListBeforeBindDataEvent before = new ListBeforeBindDataEvent(this, null);
		for (BeforeBindDataListener listener : beforeBindDataListeners) {
			listener.beforeBindData(before);
		}
		if (!before.isCancel()) {
			bindPage(pageIndex);
		}
	}

	/** Client call: selects rows of the shown page by their row index. */
	public void selectRows(List<Object> rows) {
		List<Object> pks = JSON.parseArray(String.valueOf(view.getPageCache().get(getKey() + "_pagepks")));
		ListSelectedRowCollection selection = new ListSelectedRowCollection();
		for (Object row : rows) {
			int index = Integer.parseInt(row.toString());
			ListSelectedRow selected = new ListSelectedRow(pks.get(index));
			selected.setRowKey(index);
			selection.add(selected);
		}
		view.getPageCache().put(getKey() + "_selection", JSON.toJSONString(selection));
		putSelectedRows(selection);
	}

	/**
	 * Client call: a double-click on a row of the shown page. The row becomes the focused row and joins the selection
	 * (it is the whole selection of a single-select list); then the row-click listeners hear of it.
	 */
	public void listRowDoubleClick(int row) {
		List<Object> pks = JSON.parseArray(String.valueOf(view.getPageCache().get(getKey() + "_pagepks")));
		List<Object> rows = new ArrayList<>();
		for (ListSelectedRow selected : multi ? getSelectedRows() : new ListSelectedRowCollection()) {
			if (selected.getRowKey() != row) {
				rows.add(selected.getRowKey());
			}
		}
		rows.add(row);
		selectRows(rows);
		getEntryState().setFocusRow(row);
		ListRowClickEvent e = new ListRowClickEvent(this, row);
		for (Object listener : new ArrayList<>(listeners)) {
			if (listener instanceof ListRowClickListener) {
				((ListRowClickListener) listener).listRowDoubleClick(e);
			}
		}
	}

	/** The page size the user kept for this list ("pageRows" of the user setting "<billFormId>ListUserConfig"), or 0. */
	private int userPageRows() {
		String setting = UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(), getEntityId() + "ListUserConfig");
		return setting == null ? 0 : JSON.parseObject(setting).getIntValue("pageRows");
	}

	/** Queries one page through the list model with every filter of the grid and sends it as the grid's data. */
	@SuppressWarnings("unchecked")
	private void bindPage(int pageIndex) {
		IListModel model = prepareModel();
		int rows = getEntryState().getPageRows() > 0 ? getEntryState().getPageRows() : userPageRows() > 0 ? userPageRows() : pageRow;
		Map<String, Object> data = model.getData(pageIndex * rows, rows);
		// the grid's state tells which page it shows (pageIndex counts from 1)
		getEntryState().put("pageIndex", pageIndex + 1);
		getEntryState().setPageRows(rows);
		List<Object> pks = new ArrayList<>();
		for (List<Object> row : (List<List<Object>>) data.get("rows")) {
			pks.add(row.get(((Map<String, Integer>) data.get("dataindex")).get(getEntityType().getPrimaryKey().getName())));
		}
		view.getPageCache().put(getKey() + "_pagepks", JSON.toJSONString(pks));
		view.getPageCache().put(getKey() + "_dc", String.valueOf(data.get("datacount")));
		getClientViewProxy().invokeControlMethod(getKey(), "setData", data);
	}

	/** The list model set to the grid's entity, columns and every filter of the grid. */
	private IListModel prepareModel() {
		List<QFilter> filters = new ArrayList<>(generalFilterParameter().getQFilters());
		filters.addAll(getQueryFilters());
		filters.addAll(clientQueryFilterParameter.getQFilters());
		filters.addAll(dataPermQFilters);
		for (QFilter filter : new QFilter[] { mainOrgQFilter, specialDataPermQFilter, selectedRowsQFilter }) {
			if (filter != null) {
				filters.add(filter);
			}
		}
		IListModel model = getListModel();
		model.setEntityId(getEntityId());
		model.setDataEntityType(getEntityType());
		model.setFilterParameter(new FilterParameter(filters, generalFilterParameter().getOrderBy()));
		// totals run in the background unless the page was opened with the custom parameter "asyncSum": false
		ListModelContext modelContext = new ListModelContext();
		modelContext.setAsyncSum(!Boolean.FALSE.equals(view.getFormShowParameter().getCustomParam("asyncSum")));
		modelContext.setRootPageId(view.getFormShowParameter().getRootPageId());
		model.setListModelContext(modelContext);
		model.setFieldCotnrolRules(getFieldControlRules());
		model.setListFields(getListFields());
		return model;
	}

	private IListModel boundModel() {
		ListBeforeBindDataEvent before = new ListBeforeBindDataEvent(this, null);
		for (BeforeBindDataListener listener : beforeBindDataListeners) {
			listener.beforeBindData(before);
		}
		return prepareModel();
	}

	/** Client call: counts the rows of the grid's query and keeps the count as the page's data count. */
	public int getRealCount() {
		int count = boundModel().getRealCount();
		view.getPageCache().put(getKey() + "_dc", String.valueOf(count));
		return count;
	}

	/** Client call: the totals of the sum columns; the list model computes them now or queues them. */
	public void getSumData() {
		getClientViewProxy().invokeControlMethod(getKey(), "setFieldSumData", boundModel().getSummaryResults());
	}

	public int queryBillDataCount() {
		return 0;
	}

	/** Rows start.. of the grid's query, formatted for export or print (one value per shown column), with the count. */
	public QueryResult queryBatchData(boolean forPrint, int start, int limit) {
		IListModel model = boundModel();
		// the result keeps rows of an earlier query unless emptied
		model.getQueryResult().setCollection(null);
		model.queryExportData(start, limit);
		return model.getQueryResult();
	}

	/** The chosen rows of the grid's query, formatted as queryBatchData formats them. */
	public QueryResult queryDataBySelectedRows(ListSelectedRowCollection rows) {
		selectedRowsQFilter = new QFilter(getEntityType().getPrimaryKey().getName(), "in", rows.getPrimaryKeyValues());
		try {
			return queryBatchData(false, 0, rows.size());
		} finally {
			selectedRowsQFilter = null;
		}
	}

	public List<SummaryResult> querySummaryResults(String... summaryFields) {
		return new ArrayList<>();
	}

	public void showListColumnSetting(String schemeId) {
	}

	public void showListSort(String schemeId) {
	}

	public void addBeforeBindDataListener(BeforeBindDataListener listener) {
		beforeBindDataListeners.add(listener);
	}

	public void addAfterBindDataListener(AfterBindDataListener listener) {
		afterBindDataListeners.add(listener);
	}

	public void addCreateListColumnsListener(CreateListColumnsListener listener) {
		createListColumnsListeners.add(listener);
	}

	public List<CreateListColumnsListener> getCreateListColumnsListenerListeners() {
		return createListColumnsListeners;
	}

	public void addSetFilterListener(SetFilterListener listener) {
		listeners.add(listener);
	}

	public void addCreateListDataProviderListener(CreateListDataProviderListener listener) {
		listeners.add(listener);
	}

	public void addBillListGetEntityTypeListener(BillListGetEntityTypeListener listener) {
		listeners.add(listener);
	}

	public void addSetCellFieldValueListener(SetCellFieldValueListener listener) {
		listeners.add(listener);
	}

	public void addBeforePackageDataListener(BeforePackageDataListener listener) {
		listeners.add(listener);
	}

	public void addPackageDataListener(Consumer<PackageDataEvent> listener) {
		listeners.add(listener);
	}

	public void addSetCellsDataListener(SetCellsDataListener listener) {
		listeners.add(listener);
	}

	public void addListRowClickListener(ListRowClickListener listener) {
		listeners.add(listener);
	}

	public void addListExpandListener(Consumer<ListExpandEvent> listener) {
		listeners.add(listener);
	}

	public void addListHyperLinkClickListener(Consumer<ListHyperLinkClickEvent> listener) {
		listeners.add(listener);
	}

	public void addListRowFilterListeners(Consumer<ListRowFilterEvent> listener) {
		listeners.add(listener);
	}

	public void addListFieldsControlListeners(Consumer<EventObject> listener) {
		listeners.add(listener);
	}

	public void addChatListener(Consumer<EventObject> listener) {
		listeners.add(listener);
	}

	public void addListRowDetailShowListeners(Consumer<EventObject> listener) {
		listeners.add(listener);
	}

	public void addListRowSelectAllListeners(Consumer<EventObject> listener) {
		listeners.add(listener);
	}

	public void addListRowSortListeners(Consumer<EventObject> listener) {
		listeners.add(listener);
	}

	public void addQueryBillDataCountListener(Consumer<EventObject> listener) {
		listeners.add(listener);
	}

	public void addQueryRealCountListener(Consumer<EventObject> listener) {
		listeners.add(listener);
	}

	public void addQueryExceedMaxCountListener(Consumer<EventObject> listener) {
		listeners.add(listener);
	}

	public void addQuerySumDataListener(Consumer<EventObject> listener) {
		listeners.add(listener);
	}

	public void addPagerClickListener(Consumer<EventObject> listener) {
		listeners.add(listener);
	}

	public void addSelectPageAllRowsListener(Consumer<EventObject> listener) {
		listeners.add(listener);
	}
}
