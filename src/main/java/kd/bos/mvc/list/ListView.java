/*
 * The list page view of bill, basedata and lookup lists. Its events reach list plug-ins through a
 * ListViewPluginProxy. Each initialisation registers the grid listeners and, when the page has a
 * "treeview" control, builds the grouping tree beside the grid; a tree without a root node is not
 * focused. The filter control's search is the page's query state (client and fast-query filter,
 * whether it filters on the main org or the bill status, the filtered fields), kept in the page
 * cache and handed to the grid on every request. A row double-click opens the row's bill, or on a
 * lookup list returns the selection to the parent. A list operation that asks the user first runs
 * again when the confirm box is answered with OK.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.BillList;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.orm.query.QFilter;

/**
 * 列表界面
 */
public class ListView extends AbstractListView implements IConfirmCallBack {

	private static final String CLIENT_FILTER = "listview.clientqueryfilter";

	private static final String QFILTERS = "qfilters";

	private static final String SELECT_FIELDS = "selectfields";

	private static final String BILL_STATUS = "billstatus";

	/**
	 * The callback id of the host's confirm box of an operation, and the option that tells the
	 * operation it was confirmed.
	 */
	private static final String OPERATION_CONFIRM = "operationconfirm";

	private static final String AFTER_CONFIRM = "afterconfirm";

	private TreeListView treeListView;

	@Override
	public void initialize(FormShowParameter formShowParameter) {
		super.initialize(formShowParameter);
		// The grid key is known only after initialContext, which the base initialize runs last.
		this.initListModel();
		BillList billList = this.getControl(context.getBillListId());
		if (billList != null) {
			// A single-select page (a lookup for one value) makes its grid single-select.
			billList.setMulti(this.isMultiSelect());
		}
		this.registerListener();
		this.getTreeListView();
		this.restoreQueryState();
	}

	/**
	 * The user's filter lives in the page cache: each request rebuilds the view, and the grid
	 * pages and counts with the filter of the page's last search.
	 */
	private void restoreQueryState() {
		String cached = this.getPageCache().get(CLIENT_FILTER);
		if (StringUtils.isBlank(cached)) {
			return;
		}
		Map<String, Object> state = SerializationUtils.fromJsonString(cached, Map.class);
		List<QFilter> qFilters = new ArrayList<>();
		for (Object filter : (List<?>) state.get(QFILTERS)) {
			qFilters.add(QFilter.fromSerializedString((String) filter));
		}
		FilterParameter filterParameter = new FilterParameter(qFilters, null);
		filterParameter.setSelectFields((List<String>) state.get(SELECT_FIELDS));
		setQueryState(filterParameter);
		BillList billList = this.getControl(context.getBillListId());
		if (billList != null) {
			this.setBillListFilterParameter(billList);
		}
	}

	private void setQueryState(FilterParameter filterParameter) {
		context.setClientQueryFilterParameter(filterParameter);
		context.setFastQueryFilterParameter(filterParameter);
		context.setContainMainOrg(false);
		context.setContainBillStatus(false);
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(this.getBillFormId());
		String mainOrg = entityType == null ? null : entityType.getMainOrg();
		Map<String, Object> controlFilters = new HashMap<>();
		for (QFilter filter : filterParameter.getQFilters()) {
			String field = filter.getProperty();
			if (field.equals(mainOrg) || field.startsWith(mainOrg + ".")) {
				context.setContainMainOrg(true);
			}
			if (BILL_STATUS.equals(field)) {
				context.setContainBillStatus(true);
			}
			controlFilters.put(field, filter.getValue());
		}
		context.setControlFiltersMap(controlFilters);
	}

	/**
	 * The filter control's search: the conditions become the page's query state, the grid shows
	 * the first page of the rows they select.
	 */
	void search(FilterParameter filterParameter) {
		setQueryState(filterParameter);
		List<String> filters = new ArrayList<>();
		for (QFilter filter : filterParameter.getQFilters()) {
			filters.add(filter.toSerializedString());
		}
		Map<String, Object> state = new HashMap<>();
		state.put(QFILTERS, filters);
		state.put(SELECT_FIELDS, this.getSelectFields());
		this.getPageCache().put(CLIENT_FILTER, SerializationUtils.toJsonString(state));
		BillList billList = this.getControl(context.getBillListId());
		this.setBillListFilterParameter(billList);
		this.refresh();
	}

	/**
	 * The form's binder writes field values only; the grid binds its first page here, of the
	 * grouping tree's root when the list has one.
	 */
	@Override
	public void updateView() {
		super.updateView();
		this.focusRootNode();
		this.refresh();
	}

	@Override
	public void registerListener() {
		super.registerListener();
		BillList list = this.getControl(context.getBillListId());
		if (list != null) {
			list.addListRowClickListener(new ListRowClickListener() {
				@Override
				public void listRowClick(ListRowClickEvent e) {
				}

				@Override
				public void listRowDoubleClick(ListRowClickEvent e) {
					openBillOrReturnData();
				}
			});
		}
	}

	/**
	 * A lookup list returns the selected rows to its parent; any other list opens the bill of the
	 * row.
	 */
	@Override
	protected void openBillOrReturnData() {
		if (this.isLookup()) {
			this.returnLookupData();
		} else {
			this.openBill();
		}
	}

	/**
	 * The answer to the confirm box of a list operation (its custom value is the operation key):
	 * OK runs the operation again on the same selection, now confirmed.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		if (OPERATION_CONFIRM.equals(evt.getCallBackId()) && evt.getResult() == MessageBoxResult.OK) {
			OperateOption option = OperateOption.create();
			option.setVariableValue(AFTER_CONFIRM, String.valueOf(true));
			this.invokeOperation(evt.getCustomVaule(), option);
		}
	}

	@Override
	protected FormViewPluginProxy createPluginProxy() {
		return new ListViewPluginProxy();
	}

	@Override
	public ITreeListView getTreeListView() {
		if (treeListView == null) {
			TreeView treeView = this.getControl(TREEVIEWID);
			if (treeView != null) {
				// Kept before initialize, so calls back from the tree see it instead of building
				// another one.
				treeListView = new TreeListView();
				treeListView.initialize(this, treeView);
			}
		}
		return treeListView;
	}

	@Override
	public void focusRootNode() {
		if (this.getTreeListView() != null && treeListView.getRoot() != null) {
			treeListView.focusRootNode();
		}
	}
}
