/*
 * Backs a list page by binding a BillList grid control to the form view. It forwards the grid's
 * events to list plugins and runs toolbar operations, imports, print preview and close callbacks
 * against that grid. initialize calls initialContext, which fills the shared ControlContext, hands
 * it to the grid and registers each forwarding listener once. Later calls such as getListModel,
 * setMetadata and initBillListByMetadata build the column arguments on demand, and filtering,
 * permission checks and export all read those arguments. State lives in instance fields for this
 * view object and in the page cache through ListCache, so most getters try the field first, then
 * the cache, then the show parameter. updateView and checkPermissionCacheAndReset push
 * data-permission filters, field rules and the main-org filter into the grid before it queries.
 */
package kd.bos.mvc.list;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.bill.BillShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.capacity.limiter.CapacityLimiter;
import kd.bos.capacity.limiter.CapacityScene;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.IBaseColumn;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.operate.IEntityOperate;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.export.IExporter;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.ListSysPublicParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.QingCachedFilterHolder;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.field.events.ListExpandEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.IFormOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.BillList;
import kd.bos.list.CheckFilterPermissionResult;
import kd.bos.list.ControlContext;
import kd.bos.list.FilterControlContext;
import kd.bos.list.IListChild;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.IMobileListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListCache;
import kd.bos.list.ListColumnContext;
import kd.bos.list.ListColumnGroup;
import kd.bos.list.ListEvent;
import kd.bos.list.ListGridView;
import kd.bos.list.ListOperationColumn;
import kd.bos.list.ListPermissionService;
import kd.bos.list.ListSettingFetcher;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MergeListColumn;
import kd.bos.list.QingView;
import kd.bos.list.SeqColumnType;
import kd.bos.list.TemplateTextListColumn;
import kd.bos.list.ViewCommonUtil;
import kd.bos.list.events.BeforeShowBillFormEvent;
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
import kd.bos.list.plugin.AbstractListViewPluginProxy;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.log.OpLogParameter;
import kd.bos.log.OpLogServiceUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.qing.util.QingFormUtil;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.bos.script.annotations.KSMethod;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.service.operation.trash.DataTrashViewService;
import kd.bos.service.tips.IHotTipsService;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.parameter.UserParamterServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.utils.DbTypeConverter;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.annotation.SdkInternal;

/**
 *
 * <b>描述</b>: 列表代码<br>
 */
@ScriptDeprecated
public abstract class AbstractListView extends FormView implements IListView, ICloseCallBack {
    /**
     * Property name used twice: to look up the enable property on the entity, and to drop or add
     * QFilters on that property when an F7 toggles enabled state through a dropdown.
     */
    private static final String ENABLE = "enable";

    static Log log = LogFactory.getLog(AbstractListView.class);

    /**
     * Span category passed to EntityTracer for refreshes, updateView, closed callbacks and
     * post-operation refreshes; operation invocations use the operate category below.
     */
    private static final String SPAN_TYPE_NAME = "list";

    private static final String SPAN_TYPE_OPERATE = "operate";

    public static final int MAX_EXPORT_LIMIT = 1000000;

    // 默认单据列表控件id
    public static final String BILLLISTID = "billlistap";
    /**
     * 过滤区域控件id
     */
    @Deprecated
    public static final String FILTERCONTAINERID = "filtercontainerap";
    /**
     * 工具条控件id
     */
    @Deprecated
    public static final String TOOLBARID = "toolbarap";
    /**
     * 参照页面已选择数据控件id
     */
    @Deprecated
    public static final String F7SELECTEDLISTID = "f7selectedlistap";

    // 分类页面所显示树表格 control id
    public static final String TREEVIEWID = "treeview";

    /**
     * 移动端搜索控件id
     */
    @Deprecated
    public static final String MOBILESEARCHID = "mobilesearchap";

    public static final String EXITBUTTONID = "btnexit";
    /**
     * Resource project passed to ResManager.loadKDString for every localized message built in this
     * class.
     */
    private static final String BOS_FORM_MVC = "bos-form-mvc";
    /**
     * Operation type that gets a confirm message filled in automatically when its own confirm
     * message is empty.
     */
    private static final String DELETE = "delete";

    // list导出的相关业务id信息
    public static final String CACHE_KEY_LIST_EXPORT_ID = "CacheKey_LIST_EXPORT_ID";

    // list导出异步方式的运行任务标识
    public static final String CACHE_KEY_LIST_EXPORT_RUNNING = "CacheKey_LIST_EXPORT_RUNNING";

    /**选择的数据*/
    public static final String SELECTEDROWS = "selectedRows";

    /**
     * One pool shared by every list view in the process. Its size comes from the system property
     * MAX_EXPORT_THREAD_POOL_SIZE and defaults to 8. A non-numeric value makes Integer.parseInt
     * throw while the class initializes.
     */
    protected static ThreadPool threadPool = ThreadPools.newFixedThreadPool("ExportThreadPool",
            Integer.parseInt((System.getProperty("MAX_EXPORT_THREAD_POOL_SIZE", "8"))));
    
    /**列表控制上下文*/
    ControlContext context = new ControlContext(new FilterControlContext());

    /**轻分析视图*/
    QingView qingView;

    /**是否需要刷新树*/
    boolean needRefreshTree = true;

    /**轻分析过滤条件缓存*/
    QingCachedFilterHolder qingCachedFilterHolder;

    /**列表缓存*/
    private ListCache listCache;

    /**列表数据实体ID*/
    String billListEntityId;

    /**列表显示实体FormID*/
    String billFormId;

    /**设置过滤条件*/
    SetFilterListener setFilterListener;

    /**创建列表列*/
    CreateListColumnsListener createListColumnsListener;

    /**创建列表数据提供器*/
    CreateListDataProviderListener createListDataProviderListener;

    /**列表绑定时事件*/
    BeforeBindDataListener beforeBindDataListener;

    /**列表绑定后事件*/
    AfterBindDataListener afterBindDataListener;

    /**设置单元格中的数据*/
    SetCellFieldValueListener setCellFieldValueListener;

    /**填充数据*/
    Consumer<PackageDataEvent> packageDataListener;

    /**填充数据前*/
    BeforePackageDataListener beforePackageDataListener;

    /**设置单元格数据*/
    SetCellsDataListener setCellsDataListener;

    /**使用字段集*/
    List<Map<String, Object>> listFieldsControlColumns;

    /**列表控件数据区获取数据实体事件*/
    private BillListGetEntityTypeListener billListGetEntityTypeListener;

    /**列表数据模型*/
    IListModel listModel;

    /**列表用户选项*/
    ListUserOption listUserOption;

    /** 创建列表数据列参数 */
    protected BeforeCreateListColumnsArgs beforeCreateListColumnsArgs;

    /**没有读取权限的字段*/
    private Set<String> canNotReadFields;

    /**
     * <b>描述</b>：获取列表缓存 <br>
     *
     * @return 列表缓存<br>
     */
    @ScriptDeprecated
    protected ListCache getListCache() {
        // Built on first use from the page cache service, so every later call on this view object
        // shares one ListCache. getListViewFilterParameter and checkPermissionCacheAndReset build
        // their own instances scoped to the grid key instead.
        if (listCache == null) {
            IPageCache pageCache = getService(IPageCache.class);
            listCache = new ListCache(pageCache);
        }
        return listCache;
    }

    /**
     * 获取轻分析过滤条件缓存
     * @return
     */
    @ScriptDeprecated
    public QingCachedFilterHolder getQingCachedFilterHolder() {
        return qingCachedFilterHolder;
    }

    /**
     * 设置轻分析过滤条件缓存
     * @param qingCachedFilterHolder
     */
    @ScriptDeprecated
    public void setQingCachedFilterHolder(QingCachedFilterHolder qingCachedFilterHolder) {
        this.qingCachedFilterHolder = qingCachedFilterHolder;
    }

    /**
     * 是否需要刷新
     * @return
     */
    public boolean isNeedRefreshTree() {
        return needRefreshTree;
    }

    /**
     * 设置是否需要刷新
     * @param isRefresh
     */
    public void setNeedRefreshTree(boolean isRefresh){
        this.needRefreshTree = isRefresh;
    }

    /**
     * 获取轻分析视图
     * @return
     */
    @ScriptDeprecated
    protected QingView getQingView() {
        return qingView;
    }

    /**
     * 刷新轻分析视图
     */
    @ScriptDeprecated
    protected final void refreshQingView() {
        // Refreshes only when the form config enables the Qing view and afterSetMetadata loaded a
        // view with at least one item; otherwise nothing happens.
        if ((getFormShowParameter().getFormConfig().isQingView()) && (qingView != null)
            && (!qingView.getItems().isEmpty())) {
            qingView.refresh();
        }
    }

    /**
     * <b>描述</b>：获取EntityTypeId <br>
     *
     * @return
     */
    public String getEntityTypeId() {
        // Resolved once from the list model's entity type name and kept in the field. The first
        // call may build the list model and run setMetadata through getListModel.
        if (StringUtils.isBlank(billListEntityId)) {
            billListEntityId = getListModel().getDataEntityType().getName();
        }
        return this.billListEntityId;
    }

    /**
     * <b>描述</b>：获取列表的分录数据 <br>
     *
     * @return
     */
    @ScriptDeprecated
    protected String getEntryEntity() {
        // No null check is needed: the getControl override throws KDException when the bill list
        // control cannot be found.
        BillList list = this.getControl(context.getBillListId());
        return list.getEntryEntity();
    }

    /**
     * <b>描述</b>：获取过滤器的参数 <br>
     *
     * @return 过滤器参数值<br>
     */

    @ScriptDeprecated
    protected FilterParameter getBillListFilterParameter() {
        BillList list = this.getControl(context.getBillListId());
        return list.generalFilterParameter();
    }

    /**
     * <b>描述</b>：获取单据头过滤器 <br>
     *
     * @return 单据头过滤器参数<br>
     */
    @ScriptDeprecated
    protected FilterParameter getListViewFilterParameter() {
        // A new ListCache scoped to the bill list id is used here, not the shared one from
        // getListCache, so the header filter is read from the list-specific cache entries.
        return new ListCache(this.getPageCache(), context.getBillListId()).getListViewFilterParameter();
    }

    /**
     * <b>描述</b>：获取列表真实记录数 <br>
     *
     * @return 真实记录数<br>
     */
    int queryListRealCount() {
        BillList list = this.getControl(context.getBillListId());
        // The value returned by getRealCount is discarded; the count returned below is read back
        // from the page cache.
        list.getRealCount();
        IPageCache pageCache = this.getPageCache();
        if (pageCache != null) {
            // The key is the grid key plus _dc, for example billlistap_dc for the default grid. A
            // blank or missing entry yields 0, and so does a view with no page cache.
            String dataCountKey = list.getKey() + "_dc";
            return StringUtils.isNotBlank(pageCache.get(dataCountKey))
                ? Integer.parseInt(pageCache.get(dataCountKey)) : 0;
        }
        return 0;
    }

    /**
     * <b>描述</b>：是否多选 <br>
     *
     *
     * @return 是否多选<br>
     */
    @ScriptDeprecated
    protected boolean isMultiSelect() {
        // False whenever the show parameter is not a ListShowParameter, for example when the view
        // was opened with a plain FormShowParameter.
        boolean isMultiSelect = false;
        if (getFormShowParameter() instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter)getFormShowParameter();
            isMultiSelect = listShowParameter.isMultiSelect();
        }
        return isMultiSelect;
    }

    /**
     * <b>描述</b>：刷新当前列表，并尝试恢复当前选择焦点行 <br>
     *
     */
    public void refreshWithSelected() {
        // 不缓存数据
        BillList list = this.getControl(context.getBillListId());
        if (list != null) {
            // Turning keep-page-data off makes this refresh load fresh rows instead of reusing the
            // cached page. It is switched back on right after, so later paging keeps its cache.
            list.getEntryState().setKeepPageData(false);
        }
        refresh();
        if (list != null) {
            list.getEntryState().setKeepPageData(true);
        }

        // Runs after the refresh so the client restores focus against the new row set rather than
        // the old one.
        focusIndex();
    }

    /**
     * <b>描述</b>：实体操作之后的统一刷新方法，默认调用refreshWithSelected方法，子类可根据需要重写 <br>
     *
     *
     */
    @ScriptDeprecated
    protected void refreshAfterEntityOperate() {

        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "AbstractListView.refreshAfterEntityOperate",
            EntityTraceHint.getHintLinkAPM());
        try {
            // The user id must be numeric, otherwise Long.parseLong throws before any refresh.
            Long userId = Long.parseLong(RequestContext.get().getUserId());
            // 从ListShowParameter中取billFormId
            String formId = ((ListShowParameter)this.getFormShowParameter()).getBillFormId();
            String listOption = getFormShowParameter().getFormConfig().getListUserOption();
            // Reads the per-user list option stoprefreshlist for this bill form and option key. A
            // null value, or any text other than true, counts as false and the list is refreshed.
            Object stopRefreshListOption = UserParamterServiceHelper.getListOption(userId, formId, listOption, "stoprefreshlist");
            boolean isStopRefresh = stopRefreshListOption == null ? false : Boolean.parseBoolean(stopRefreshListOption.toString());
            if (!isStopRefresh) {
                this.refreshWithSelected();
            }
        } finally {
            if (span != null) {
                span.close();
            }
        }
    }

    /**
     * <b>描述</b>：尝试恢复列表聚焦行 <br>
     * @return: void
     */
    private void focusIndex() {
        IClientViewProxy proxy = getService(IClientViewProxy.class);
        BillList billList = (BillList)this.getControl(context.getBillListId());
        if (null != billList) {
            AbstractGrid.GridState state = billList.getEntryState();
            // dataCount in the grid state holds the total number of rows; when it is absent the
            // count is taken as 0.
            Object dataCount = state.get("dataCount");
            int iCount = 0;
            if (dataCount != null) {
                iCount = (int)dataCount;
            }

            int iFocusIndex = -1;
            int[] rows = state.getSelectedRows();
            if (rows.length > 0) {
                iFocusIndex = rows[0];
            }

            // When the first selected index equals the row count, that row no longer exists, so
            // focus moves up one. Example: 20 rows and selected index 20 gives focus 19. With no
            // selection, -1 is sent to the client.
            if (iFocusIndex >= 0 && iFocusIndex == iCount) {
                iFocusIndex--;
            }

            proxy.invokeControlMethod(context.getBillListId(), "setFocus", new Object[] {iFocusIndex});
        }
    }

    /**
     * <b>描述</b>：添加列表控件打开后回调 <br>
     *
     * @param iFormOperate
     */
    @ScriptDeprecated
    protected void addBeforeShowBillListener(IFormOperate iFormOperate) {
        // The listener runs each time this operation is about to show a bill form, which gives
        // list plugins a chance to cancel it.
        iFormOperate
            .addBeforeShowBillListener(showParameter -> beforeShowBill(iFormOperate, showParameter));
    }


    /**
     * <br>
     *
     * @param formOperate
     * @param showParameter
     * @return: void
     */
    @ScriptDeprecated
    protected void beforeShowBill(IFormOperate formOperate, FormShowParameter showParameter) {
        // The view's plugin proxy is cast to the list variant, and the show parameter is cast to
        // BillShowParameter when the event is built.
        AbstractListViewPluginProxy listViewPluginProxy = ((AbstractListViewPluginProxy)getService(FormViewPluginProxy.class));
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent( this, (BillShowParameter)showParameter);
        listViewPluginProxy.fireBeforeShowBill(e);
        // The cancel flag set by any plugin is copied onto the operation, which then skips showing
        // the bill.
        formOperate.setCancelShowBill(e.isCancel());
    }

    /**
     * <b>描述</b>：获取查看单据的表单id <br>
     *
     * @return 查看单据的表单id<br>
     */
    @ScriptDeprecated
    protected String getViewBillFormId() {
        // 优先使用列表配置的打开单据布局，没有配置时使用当前实体
        String listOpenLayoutBill = FormMetadataCache.getListFormConfig(this.getBillFormId()).getListOpenLayoutBill();
        // A blank layout falls back to the entity type id. For query entities, invokeOperation
        // replaces this choice with the edit entity name.
        if (StringUtils.isNotBlank(listOpenLayoutBill)) {
            return listOpenLayoutBill;
        }
        return this.getEntityTypeId();
    }
    
    /**
     * 获取操作的选择行：点击操作列时只取当前行，并清除分录及子分录的key和主键。
     * @return
     */
    private ListSelectedRowCollection getOperationSelectedRows(OperateOption option) {
        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        // After the first run the option carries the rows serialized by that run under the
        // selectedRows variable. The default NoSelectedRowsCache marks a first run, and only then
        // are rows read from the grid.
        String selectedRowsCache = option.getVariableValue("selectedRows","NoSelectedRowsCache");
        /* 非首次执行时，直接使用操作选项中缓存的选择行 */
        if (!"NoSelectedRowsCache".equals(selectedRowsCache)) {
            return SerializationUtils.fromJsonString(selectedRowsCache,
                    ListSelectedRowCollection.class);
        }
        // The selection is narrowed to the clicked row only when the grid's focus field is the key
        // of a shown operation column; otherwise all selected rows are returned as they are.
        for (IListColumn listColumn : this.getShowListColumns()) {
            if (!(listColumn instanceof ListOperationColumn) || !((ListOperationColumn) listColumn).getKey().equals(this.getGridState().getFocusField())) {
                continue;
            }
            // When there is no current row, this empty collection is returned. invokeOperation
            // then shows the choose-data tip unless the operation's listDelScope is focus.
            selectedRows = new ListSelectedRowCollection();
            ListSelectedRow currRow = this.getCurrentSelectedRowInfo();
            if (currRow != null) {
                String str = SerializationUtils.toJsonString(currRow);
                // The JSON round trip yields a new ListSelectedRow, so clearing the entry keys
                // below changes only the copy and not the grid's current-row info.
                ListSelectedRow selectedRow = SerializationUtils.fromJsonString(str,ListSelectedRow.class);
                // 清除分录相关属性值
                selectedRow.setEntryEntityKey(null);
                // The entry key is reset to the empty value of its key type: 0L for long keys and
                // an empty string otherwise. The row then points at the bill header only; the
                // sub-entry keys below follow the same rule.
                if(selectedRow.isEntryPkLongType()){
                    selectedRow.setEntryPrimaryKeyValue(0l);
                }else {
                    selectedRow.setEntryPrimaryKeyValue("");
                }

                // 清除子分录属性值
                selectedRow.setSubEntryEntityKey(null);
                if(selectedRow.isSubEntryPkLongType()){
                    selectedRow.setSubEntryPrimaryKeyValue(0l);
                }else {
                    selectedRow.setSubEntryPrimaryKeyValue("");
                }
                selectedRows.add(selectedRow);

                // Storing the narrowed rows makes the next run take the early return above. That
                // run does not depend on the focus field, which is cleared on the next line.
                option.setVariableValue(SELECTEDROWS, SerializationUtils.toJsonString(selectedRows));
                getGridState().put("fieldKey", null);
            }
            break;
        }
        return selectedRows;
    }

    /**
     * 列表操作执行
     *
     */
    @Override
    public OperationResult invokeOperation(String operationKey, OperateOption option) {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_OPERATE, "AbstractListView.invokeOperation",
            EntityTraceHint.getHintLinkAPM());
        // The operation key is tagged on the span so traces can be grouped by operation.
        span.addTag("operationKey", operationKey);

        try {
            FormOperate operate = this.getOperation(operationKey);

            boolean isBatchExecCallBack = false;
            // A null option is replaced here, so listViewOperateOption below is never null.
            if (option == null) {
                option = OperateOption.create();
            }
            // batchop_completed set to true marks a callback after a batch run has finished. The
            // selection checks, the confirm setup and the selected-data assignment are all skipped
            // then.
            isBatchExecCallBack =
                Boolean.parseBoolean(option.getVariableValue("batchop_completed", String.valueOf(false)));

            // 需要选择数据的操作，如果没有选择数据则不允许执行该操作
            if (operate.needSelectData() && !isBatchExecCallBack) {
                ListSelectedRowCollection selectedRows = null;
                EntityTraceSpan selectSpan =
                        EntityTracer.create(SPAN_TYPE_NAME, "invokeOperation_setListSelectedData");
                try {
                    selectedRows = getOperationSelectedRows(option);
                } finally {
                    if (selectSpan != null) {
                        selectSpan.close();
                    }
                }
                // An operation whose listDelScope is focus may proceed with an empty selection.
                // Any other scope shows a tip and returns null, so callers must accept a null
                // result.
                if (!"focus".equals(operate.getParameter().get("listDelScope")) && selectedRows.isEmpty()) {
                    this.showTipNotification(ResManager.loadKDString("请选择要执行的数据。","AbstractListView_0",BOS_FORM_MVC,
                            new Object[0]));
                    return null;
                }

                // 如果删除且没有提示信息，就auto set
                boolean isEmpty = StringUtils.isEmpty(operate.getConfirmMessage()) && DELETE.equals(operate.getType());
                // A delete operation with no configured confirm text gets one. A message stored
                // through setConfirmDeleteMsg takes priority. Otherwise the trash service's
                // template is formatted with the number of selected primary keys, so three
                // selected rows put 3 into the template.
                if (isEmpty) {
                    EntityTraceSpan confirmSpan =
                            EntityTracer.create(SPAN_TYPE_OPERATE, "AbstractListView.invokeOperation.GUIInteraction");
                    try {
                        String confirmMessage = this.getListCache().getDeleteConfirmMsg();
                        String message =
                                confirmMessage != null ? confirmMessage : String.format(
                                        DataTrashViewService.create().getListDelTipMsg(this.getEntityTypeId()),
                                        selectedRows.getPrimaryKeyValues().length);
                        operate.setConfirmMessage(message);
                    } finally {
                        if (confirmSpan != null) {
                            confirmSpan.close();
                        }
                    }
                }
                // The operation receives the selected rows and the current focus row only when it
                // needs selected data.
                operate.setListSelectedData(selectedRows);

                // 设置焦点行
                operate.setListFocusRow(getCurrentSelectedRowInfo());
            }
            // The model cache is written for every operation before it runs, whether or not rows
            // were needed.
            this.getModel().updateCache();

            if (operate instanceof IEntityOperate) {
                IEntityOperate entityOperate = (IEntityOperate)operate;
                // Entity operations are only marked as remote invocations. Form operations instead
                // get the bill form to show, a close callback and the before-show-bill hook.
                entityOperate.setRemoteInvoke(true);
            } else if (operate instanceof IFormOperate) {
                IFormOperate iFormOperate = (IFormOperate)operate;

                // 如果是基于查询实体的列表打开基于编辑实体的单据表单页面
                MainEntityType queryEntityType = EntityMetadataCache.getDataEntityType(this.getEntityTypeId());
                if (queryEntityType instanceof QueryEntityType) {
                    // A query-entity list opens the bill on the query entity's edit entity; any
                    // other list uses getViewBillFormId.
                    iFormOperate.setViewBillFormId(((QueryEntityType)queryEntityType).getEditEntityName());
                } else {
                    iFormOperate.setViewBillFormId(this.getViewBillFormId());
                }
                // 添加closecallback
                CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), "listoperation");
                iFormOperate.setCloseCallBack(closeCallBack);
                this.addBeforeShowBillListener(iFormOperate);
            }
            OperateOption listViewOperateOption = option;

            // 以 查询实体 列表打开表单页面时针对上下文权限实体进行特殊处理
            MainEntityType queryEntityType = EntityMetadataCache.getDataEntityType(getEntityTypeId());
            if (queryEntityType instanceof QueryEntityType) {
                // 设置权限生效的实体id
                operate.setPermissionEntityId(getEntityTypeId());
                listViewOperateOption = getOrSetOptionVariableValue(listViewOperateOption, "permissionentityid", getEntityTypeId());
            }
            // Mobile list views run every operation with the isStrict option set to false.
            if (this instanceof IMobileListView) {
                listViewOperateOption = getOrSetOptionVariableValue(listViewOperateOption, "isStrict", "false");
            }
            // The route key and archive key are copied into the option only when a route key is
            // cached; the archive key is copied even when it is blank. The returned option is
            // ignored because the option is already non-null here.
            if (!StringUtils.isEmpty(this.getListCache().getRouteKey())) {
                getOrSetOptionVariableValue(listViewOperateOption, "routeKey", this.getListCache().getRouteKey());
                getOrSetOptionVariableValue(listViewOperateOption, "ArchiveKey", this.getListCache().getArchiveKey());
            }
            OperationResult operationResult = super.invokeOperation(operationKey, listViewOperateOption);
            // The list refreshes only after an entity operation that was not marked cancel-refresh
            // and returned at least one successful primary key; whether the refresh happens still
            // depends on the stoprefreshlist user option.
            if (operate instanceof IEntityOperate && !((IEntityOperate)operate).isCancelRefresh()
                && operationResult != null && !operationResult.getSuccessPkIds().isEmpty()) {
                this.refreshAfterEntityOperate();
            }
            return operationResult;
        } finally {
            if (span != null) {
                span.close();
            }
        }
    }

    /**
     * 设置操作选项参数，选项为空时新建
     * @param listViewOperateOption 操作选项
     * @param operateOptionConst 操作选项常量
     * @param value 操作选项值
     * @return
     */
    private OperateOption getOrSetOptionVariableValue(OperateOption listViewOperateOption, String operateOptionConst, String value) {
        // Both branches set the value. The only difference is that a missing option is created
        // first, and the new instance is returned to the caller.
        if (listViewOperateOption == null) {
            listViewOperateOption = OperateOption.create();
            listViewOperateOption.setVariableValue(operateOptionConst, value);
        } else {
            listViewOperateOption.setVariableValue(operateOptionConst, value);
        }
        return listViewOperateOption;
    }

    /**
     * <b>描述</b>：获取操作 基于缓存 <br>
     *
     * @param operationKey 操作
     * @return 获取操作
     */
    @Override
    protected FormOperate getOperation(String operationKey) {
        // One FormOperate is kept per view and reused while the same key is requested, compared
        // ignoring case; asking for a different key loads and replaces it.
        if (formOperate == null || !formOperate.getOperateKey().equalsIgnoreCase(operationKey)) {
            // 查询实体时使用其编辑实体
            String entityTypeId = this.getEntityTypeId();
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityTypeId);
            // A query entity loads its operation from the edit entity's metadata, and the
            // operation's entity id is set to that edit entity.
            if (mainEntityType instanceof QueryEntityType) {
                entityTypeId = ((QueryEntityType)mainEntityType).getEditEntityName();
            }
            formOperate =
                (FormOperate)FormMetadataCache.getFormOperation(entityTypeId, operationKey);
            formOperate.setEntityId(entityTypeId);
            if (formOperate instanceof IFormOperate) {
                ((IFormOperate)formOperate).setViewBillFormId(this.getViewBillFormId());
            }
            formOperate.setView(this);
        }
        return formOperate;
    }


    @Override
    protected FormController createFormController() {
        // List pages use ListController in place of the default form controller, and it receives
        // this view.
        return new ListController(this);
    }

    /**
     * <b>描述</b>：获取树形列表页面 <br>
     *
     * @return 树形列表页面<br>
     */

    public ITreeListView getTreeListView() {
        // The base returns null. Every tree-related branch in this class checks this result for
        // null before using it.
        return null;
    }

    /**
     * <b>描述</b>：选中根节点 <br>
     *
     */
    public void focusRootNode() {
    }

    /**
     * <b>描述</b>：表单视图初始化<br>
     *
     * @param formShowParameter 表单视图初始化参数
     */
    @Override
    public void initialize(FormShowParameter formShowParameter) {
        super.initialize(formShowParameter);
        // initialContext reads the show parameter that super.initialize has stored, so it must run
        // after it.
        this.initialContext();
    }

    /**
     * <b>描述</b>：刷新列表控件 <br>
     * 
     */
    public void refresh() {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "AbstractListView.refresh");
        try {
            // 刷新列表控件
            BillList billList = (BillList)this.getControl(context.getBillListId());
            if (billList != null) {
                // Main-org ids from the page cache go to the grid before the refresh, so the query
                // uses the current org selection.
                billList.setSelectedMainOrgIds(getSelectedMainOrgIds());

                // 列表刷新之前先获取数据模型，保证在调用方法获取之前数据模型是一样的，避免其他影响
                this.listModel = billList.getListModel();
                billList.refresh();
            }
        } finally {
            if (span != null) {
                span.close();
            }
        }
    }

    public List<Long> getSelectedMainOrgIds() {
        // Read from the page cache, so the selection outlives this view object.
        return this.getListCache().getSelectedMainOrgIds();
    }

    public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
        this.getListCache().setSelectedMainOrgIds(selectedMainOrgIds);
    }

    /**
     * <b>描述</b>：获取当前列表所有行数据集合 <br>
     *
     * @return 当前分页内的所有数据 <br>
     */
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        BillList list = this.getControl(context.getBillListId());
        return list.getCurrentListAllRowCollection();
    }

    /**
     * <b>描述</b>：获取列表当前单据FormId <br>
     *
     * @return 当前单据FormId<br>
     */
    @Override
    public String getBillFormId() {
        // Lookup order is field, then page cache, then show parameter, then the grid's entity id.
        // A blank value falls through to the next source, and whatever is found is written to both
        // the field and the cache.
        if (this.billFormId == null) {
            // 从缓存中取，取不到时从显示参数或列表控件获取
            this.billFormId = this.getListCache().getBillFormId();
            if (StringUtils.isBlank(this.billFormId)) {
                ListShowParameter listShowParameter = (ListShowParameter)this.formShowParameter;
                if (StringUtils.isBlank(listShowParameter.getBillFormId())) {
                    BillList billList = (BillList)this.getControl(context.getBillListId());
                    cacheBillFormId(billList.getEntityId());
                } else {
                    cacheBillFormId(listShowParameter.getBillFormId());
                }
            }
        }
        return this.billFormId;
    }

    /**
     * <b>描述</b>：缓存BillFormId <br>
     * 
     * @param billFormId BillFormId
     * @return void
     */
    private void cacheBillFormId(String billFormId) {
        // The field and the page cache are kept equal, so the value survives in the page cache
        // beyond this view object.
        this.billFormId = billFormId;
        this.getListCache().setBillFormId(billFormId);
    }

    /**
     * <b>描述</b>：设置列表对应FormId <br>
     *
     * @param billFormId Form Id<br>
     */
    public void setBillFormId(String billFormId) {
        // 一致时不需要改变列表单据Form
        if (billFormId.equalsIgnoreCase(this.getBillFormId())) {
            // Equal ignoring case means no change. A null argument throws here because it is the
            // receiver of equalsIgnoreCase.
            return;
        }
        // The grid switches form first, then the field and cache are updated, so all three agree
        // afterwards.
        BillList billList = (BillList)this.getControl(context.getBillListId());
        billList.setBillFormId(billFormId);
        cacheBillFormId(billFormId);
    }

    /**
     * <b>描述</b>：切换表单 <br>
     *
     * @param billFormId Form Id<br>
     */
    public void changeListView(String billFormId) {
        // 当前列表FormId和切换列表FormId不一致时才替换列表 单据Form 元数据
        if (!StringUtils.isNotBlank(this.getBillFormId())
                || billFormId.equals(this.getBillFormId())) {
            // Returns when no form id is known yet or the target equals the current id exactly.
            // This check is case-sensitive, while setBillFormId compares ignoring case.
            return;
        }
        setBillFormId(billFormId);
        BillList billList = (BillList)this.getControl(context.getBillListId());
        // 清空列表控件
        billList.getItems().clear();
        // 清空列表列参数
        this.beforeCreateListColumnsArgs = null;
        // 重置列表传过来的实体（使初始化列表过程中重新搜集实体）
        context.setEntryEntity(null);

        // Clearing the grid items, the column arguments and the context entry entity makes
        // setMetadata rebuild the columns from the new form instead of returning early.
        this.initBillListByMetadata();
        // The grid's entry entity becomes the first valid entry from the rebuilt entry list.
        billList.setEntryEntity(ViewCommonUtil.getFirstEntryEntity(billList.getEntityType(), context.getEntryEntityDtos()));
    }

    /**
     * <b>描述</b>：把列表打开参数中选择的数据设置到列表控件 <br>
     */
    @ScriptDeprecated
    protected void setSelectedRows(BillList billList) {
        ListShowParameter listShowParameter = (ListShowParameter)formShowParameter;

        if (listShowParameter.getListSelectedRowCollection() != null) {
            ISimpleProperty pkField = billList.getEntityType().getPrimaryKey();

            for (ListSelectedRow listSelectedRow : listShowParameter.getListSelectedRowCollection()) {
                // 主键为长整型（dbType -5）时，把主键值统一转换成long型，使查询条件与行选择一致
                Object newValue = listSelectedRow.getPrimaryKeyValue();
                if (pkField.getDbType() == -5 && StringUtils.isNotBlank(newValue)) {
                    // Blank keys are written back unchanged. A non-numeric key on a long primary
                    // key throws NumberFormatException.
                    newValue = Long.parseLong(newValue.toString());
                }
                listSelectedRow.setPrimaryKeyValue(newValue);
            }
            // Rows and the selected-row condition go to the grid only when the show parameter
            // carries a selection; otherwise the grid's selection is left as it is.
            billList.putSelectedRows(listShowParameter.getListSelectedRowCollection());
            billList.setSelectedRowCondition(listShowParameter.getSelectedRowCondition());
        }
    }

    /**
     * <b>描述</b>：获取列表拼装参数 <br>
     *
     * @return 列表拼装参数<br>
     */
    @Deprecated
    protected FilterParameter getQueryFilterParameter() {
        // Returns a new empty parameter on every call.
        return new FilterParameter();
    }

    /**
     * <b>描述</b>：添加单据列表设置过滤条件回调函数 <br>
     *
     *
     */
    private void addSetFilterListener() {
        // Each add-listener method creates its lambda once and keeps it in a field, so repeated
        // calls to addBillListListener register it only once per view object. Each lambda only
        // forwards the event to the plugin proxy.
        if (setFilterListener == null) {
            BillList billList = (BillList)this.getControl(context.getBillListId());
            setFilterListener = (setFilterEvent) -> {
                AbstractListViewPluginProxy abstractListViewPluginProxy = (AbstractListViewPluginProxy)getService(FormViewPluginProxy.class);
                abstractListViewPluginProxy.fireSetFilter(setFilterEvent);
            };
            billList.addSetFilterListener(setFilterListener);
        }
    }

    /**
     * <b>描述</b>：添加创建列表列回调<br>
     *
     * @param list 列表控件<br>
     */
    private void addCreateListColumnsListener(BillList list) {
        if (createListColumnsListener == null) {
            createListColumnsListener = beforeCreateListColumnsArg -> {
                AbstractListViewPluginProxy abstractListViewPluginProxy =
                    (AbstractListViewPluginProxy)getService(FormViewPluginProxy.class);
                abstractListViewPluginProxy.fireBeforeCreateListColumns(beforeCreateListColumnsArg);
            };
            list.addCreateListColumnsListener(createListColumnsListener);
        }
    }

    /**
     * <b>描述</b>：添加创建列表数据提供者监听<br>
     *
     * @param list 列表控件对象<br>
     */
    private void addCreateListDataProviderListener(BillList list) {
        if (createListDataProviderListener == null) {
            createListDataProviderListener = beforeCreateListDataProviderArgs -> {
                AbstractListViewPluginProxy abstractListViewPluginProxy = (AbstractListViewPluginProxy)getService(FormViewPluginProxy.class);
                abstractListViewPluginProxy.fireBeforeCreateListDataProvider(beforeCreateListDataProviderArgs);
            };
            list.addCreateListDataProviderListener(createListDataProviderListener);
        }
    }

    /**
     * <b>描述</b>：获取查询字段 <br>
     *
     * @return<br>
     */
    List<String> getSelectFields() {
        FilterParameter myFastQueryFilterParameter = context.getFastQueryFilterParameter();
        FilterParameter myClientQueryFilterParameter = context.getClientQueryFilterParameter();

        // Union of fast-query and client-query select fields that keeps first-seen order. For
        // example, [a, b] and [b, c] give [a, b, c]. Either parameter, or its field list, may be
        // null.
        List<String> selectFields = new ArrayList<>();
        if (myFastQueryFilterParameter != null && myFastQueryFilterParameter.getSelectFields() != null) {
            for (String selectField : myFastQueryFilterParameter.getSelectFields()) {
                if (!selectFields.contains(selectField)) {
                    selectFields.add(selectField);
                }
            }
        }

        if (myClientQueryFilterParameter != null && myClientQueryFilterParameter.getSelectFields() != null) {
            for (String selectField : myClientQueryFilterParameter.getSelectFields()) {
                if (!selectFields.contains(selectField)) {
                    selectFields.add(selectField);
                }
            }
        }
        return selectFields;
    }

    /**
     * <b>描述</b>：检查按字段过滤的过滤条件的权限 <br>
     * 
     * @param list 列表控件
     * @return 是否有权限过滤（是否有字段权限及是否有数据权限）
     */
    private CheckFilterPermissionResult checkFilterPermission(BillList list) {
        List<Long> selectedMainOrgIds = this.getSelectedMainOrgIds();
        // An org is passed only when exactly one main org is selected; zero or several selected
        // orgs pass null.
        return ListPermissionService.checkFilterPermission(list.getClientQueryFilterParameter().getSelectFields(),
                ShowFormHelper.getBizAppId(this.getFormShowParameter()), this.getListModel().getDataEntityType(),
                selectedMainOrgIds.size() == 1 ? selectedMainOrgIds.get(0) : null);
    }

    /**
     * <b>描述</b>：添加BeforeBind回调<br>
     *
     * @param list 列表控件
     */
    private void addBeforeBindDataListener(BillList list) {
        if (beforeBindDataListener == null) {
            beforeBindDataListener = beforeBindDataEvent -> {
                // 防止上下文丢失取数据，重新初始化一下
                if (context.getEntryEntityDtos().isEmpty()) {
                    this.initBillListByMetadata();
                } else {
                    // 分录性能优化
                    List<EntryEntityDto> entryEntityDtos = context.getEntryEntityDtos();
                    String firstEntryEntity =
                            ViewCommonUtil.getFirstEntryEntity(list.getEntityType(), entryEntityDtos);
                    // The first entry is forced only when the grid has no entry set, and only if
                    // there are at most two valid entries or the context names an entry that is
                    // not among them.
                    if (StringUtils.isBlank(list.getEntryEntity()) && (entryEntityDtos.size() <= 2
                            || context.getEntryEntity() != null && !entryEntityDtos.contains(new EntryEntityDto(context.getEntryEntity())))) {
                        list.setEntryEntity(firstEntryEntity);
                    }
                }
                // 设置使用字段集
                list.setListFieldsControlColumns(this.getListFieldsControlColumns());

                // 按过滤条件取表格数据时不检查过滤字段权限
                if ((beforeBindDataEvent instanceof ListBeforeBindDataEvent)
                        && ((ListBeforeBindDataEvent)beforeBindDataEvent).getListEvent() == null
                        || ((ListBeforeBindDataEvent)beforeBindDataEvent)
                                .getListEvent() != ListEvent.getGridDataByFilter) {
                    // 检查当前查询条件是否有字段权限或数据权限
                    CheckFilterPermissionResult checkFilterPermissionResult = this.checkFilterPermission(list);
                    // Header fields the user cannot read but filters on, as recorded in the list
                    // cache.
                    Set<String> cannotReadSelectFields = this.listCache.getHeaderCannotReadSelectFields();
                    // 组装listFieldKey和字段名称的Map
                    Map<String, LocaleString> nameMap = new HashMap<>(16);
                    // Captions come from the column arguments, which are built here if they are
                    // still missing.
                    if (beforeCreateListColumnsArgs == null) {
                        initBillListByMetadata();
                    }
                    for (IListColumn listColumn : beforeCreateListColumnsArgs.getListColumns()) {
                        if (StringUtils.isNotBlank(listColumn.getListFieldKey())) {
                            nameMap.put(listColumn.getListFieldKey(), listColumn.getCaption());
                        }
                    }
                    Set<String> finalNames = new HashSet<>(16);
                    // 无字段权限的过滤字段名称
                    for (String filterName : checkFilterPermissionResult.getHasNotFieldPermissionFields()) {
                        // A localized column caption is preferred. A field without a column falls
                        // back to the context's caption map, and a field with neither is left out
                        // of the message.
                        LocaleString name = nameMap.get(filterName);
                        // 获取多语
                        if (name != null && StringUtils.isNotBlank(name.toString())) {
                            finalNames.add(name.toString());
                        }else {
                            String caption = (String)context.getSelectFieldsCaptionMap().get(filterName);
                            if (StringUtils.isNotBlank(caption)) {
                                finalNames.add(caption);
                            }
                        }
                    }
                    // 记录过滤控件中无查看权限的字段
                    listCache.setFilterControlCannotReadSelectFields(finalNames);

                    // 校验无查看过滤字段权限
                    if (!checkFilterPermissionResult.isHasFieldPermission()) {
                        // Without field permission the error lists the filter fields lacking
                        // permission together with the cached header fields. The listener stops
                        // here, so plugins do not receive beforeBindData.
                        finalNames.addAll(cannotReadSelectFields);
                        cancelBindingAndShowError(list, (ListBeforeBindDataEvent)beforeBindDataEvent,
                                finalNames);
                        return;
                    }

                    // 列表没有读取字段权限进行筛选时
                    if (!cannotReadSelectFields.isEmpty()) {
                        // In this case binding is cancelled but the listener goes on: data filters
                        // below are still set and plugins still get the event.
                        cancelBindingAndShowError(list, (ListBeforeBindDataEvent)beforeBindDataEvent,
                                cannotReadSelectFields);
                    }
                }

                ListShowParameter listShowParameter = ((ListShowParameter)getFormShowParameter());
                // 设置数据过滤参数
                List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
                // 非参照时添加默认数据过滤（已审核、可用）
                if (!listShowParameter.isLookUp()) {
                    // Lookups skip the approved and enabled defaults. getDefaultDataFilters also
                    // leaves out each default when the query already filters on that status.
                    qFilters.addAll(getDefaultDataFilters(list));
                }
                // 基础资料F7用下拉框点击方式控制启禁用是此标识
                if (listShowParameter.isF7ClickByFilter()) {
                    IDataEntityProperty enableProp = list.getEntityType().findProperty(ENABLE);
                    // Applies only when enable is a bill-status property with an alias. Any
                    // incoming enable filter is dropped, and enable = 1 is added back only when
                    // the form has an isshowdisabled field that is unchecked.
                    if (enableProp instanceof BillStatusProp && StringUtils.isNotBlank(enableProp.getAlias())) {
                        // collect builds a new list, so the filters added after this point go to
                        // it and not to the show parameter's list.
                        qFilters = qFilters.stream().filter(f -> !ENABLE.equals(f.getProperty())).collect(Collectors.toList());
                        // 如果没有勾选包含无效基础资料，过滤需要增加无效数据过滤
                        if (this.getModel().getDataEntityType().getProperty("isshowdisabled") != null
                                && !(Boolean)this.getModel().getValue("isshowdisabled")) {
                            qFilters.add(new QFilter(ENABLE, "=", "1"));
                        }
                    }
                }
                // F7查询常用数据时，按缓存的常用数据id过滤
                if (listShowParameter.isShowFrequent() && listShowParameter.isLookUp()) {
                    String isQueryUserFavorite = this.getPageCache().get("isQueryUserFavorite");
                    // The frequent-data tab of a lookup filters on the ids cached in dataIds. Each
                    // id is converted for the primary key's db type so it matches the key column.
                    if (isQueryUserFavorite != null && "true".equals(isQueryUserFavorite)) {
                        List<String> dataIds = SerializationUtils.fromJsonStringToList(getPageCache().get("dataIds"), String.class);
                        int dbType = list.getEntityType().getPrimaryKey().getDbType();
                        List<Object> ids = dataIds.stream().map(obj -> DbTypeConverter.safeConvert(dbType, obj)).collect(Collectors.toList());
                        qFilters.add(new QFilter("id", "in", ids));
                    }
                }
                // The order-by comes from the show parameter's filter parameter and is unchanged
                // by the filters added above.
                list.setFilterParameter(new FilterParameter(qFilters, listShowParameter.getListFilterParameter().getOrderBy()));

                FormViewPluginProxy formViewPluginProxy =
                    getService(FormViewPluginProxy.class);
                // Plugins run last, once every filter is in place, so they see and can adjust the
                // final parameter.
                formViewPluginProxy.fireBeforeBindData(beforeBindDataEvent);
            };
            list.addBeforeBindDataListener(beforeBindDataListener);
        }
    }

    /**
     * <br>
     * @param list
     * @param beforeBindDataEvent
     * @param finalNames
     * @return: void
     */
    private void cancelBindingAndShowError(BillList list, ListBeforeBindDataEvent beforeBindDataEvent,
            Set<String> finalNames) {
        // The event is cancelled and the field names are joined with the enumeration comma into
        // the localized error message.
        beforeBindDataEvent.setCancel(true);
        this.showErrorNotification(String.format(
                ResManager.loadKDString("无“%s”字段的查看权限，请更换查询条件进行过滤。", "AbstractListView_20", BOS_FORM_MVC, new Object[0]),
                String.join("、", finalNames)));
        List<QFilter> qFilters = new ArrayList<QFilter>(10);
        // The constant condition 1 != 1 matches no rows, so the grid comes back empty.
        qFilters.add(new QFilter("1", "!=", "1"));
        list.setFilterParameter(new FilterParameter(qFilters, ""));
    }

    /**
     * <b>描述</b>：列表绑定数据后事件<br>
     *
     * @param list 列表控件<br>
     */
    private void addAfterBindDataListener(BillList list) {
        if (afterBindDataListener == null) {
            afterBindDataListener = (afterBindDataEvent) -> {
                // The model is captured after binding, so getListModel returns the model that
                // produced the rows now shown.
                this.listModel = list.getListModel();
                // Hot tips are sent to the client on every bind, before plugins get afterBindData.
                sendHotTips();
                AbstractListViewPluginProxy formViewPluginProxy =
                    ((AbstractListViewPluginProxy)getService(FormViewPluginProxy.class));
                formViewPluginProxy.fireAfterBindData(afterBindDataEvent);
            };
            list.addAfterBindDataListener(afterBindDataListener);
        }
    }

    /**
     * <br>
     * @param list
     * @return: void
     */
    private void addSetCellFieldValueListener(BillList list) {
        if (setCellFieldValueListener == null) {
            setCellFieldValueListener = (setCellFieldValueArgs) -> {
                AbstractListViewPluginProxy formViewPluginProxy =
                    ((AbstractListViewPluginProxy)getService(FormViewPluginProxy.class));
                formViewPluginProxy.fireCellFieldValue(setCellFieldValueArgs);
            };
            list.addSetCellFieldValueListener(setCellFieldValueListener);
        }
    }

    /**
     * <br>
     * @param list
     * @return: void
     */
    private void addPackageDataListener(BillList list) {
        if (packageDataListener == null) {
            packageDataListener = (packageDataEvent) -> {
                AbstractListViewPluginProxy abstractListViewPluginProxy =
                    ((AbstractListViewPluginProxy)getService(FormViewPluginProxy.class));
                abstractListViewPluginProxy.firePackageData(packageDataEvent);
            };
            list.addPackageDataListener(packageDataListener);
        }
    }

    /**
     * <br>
     * @param list
     * @return: void
     */
    private void addBeforePackageDataListener(BillList list) {
        if (beforePackageDataListener == null) {
            beforePackageDataListener = (repackagePageDataEvent) -> {
                AbstractListViewPluginProxy abstractListViewPluginProxy =
                    ((AbstractListViewPluginProxy)getService(FormViewPluginProxy.class));
                abstractListViewPluginProxy.fireBeforePackageData(repackagePageDataEvent);
            };
            list.addBeforePackageDataListener(beforePackageDataListener);
        }
    }

    /**
     * <br>
     * @param list
     * @return: void
     */
    private void addSetCellsDataListener(BillList list) {
        if (setCellsDataListener == null) {
            setCellsDataListener = (setCellsDataEvent) -> {
                AbstractListViewPluginProxy formViewPluginProxy =
                    ((AbstractListViewPluginProxy)getService(FormViewPluginProxy.class));
                formViewPluginProxy.fireSetCellsData(setCellsDataEvent);
            };
            list.addSetCellsDataListener(setCellsDataListener);
        }
    }

    /**
     * <b>描述</b>：添加单据列表监听 <br>
     *
     * @param billList 单据列表
     */
    @ScriptDeprecated
    protected void addBillListListener(BillList billList) {
        // BeforeGetEntityType 获取实体
        this.addBillListGetEntityTypeListener(billList);
        // 单据列表设置过滤条件回调函数
        this.addSetFilterListener();
        // 创建列表列
        this.addCreateListColumnsListener(billList);
        // 创建列表数据提供者
        this.addCreateListDataProviderListener(billList);
        // 绑定数据前
        this.addBeforeBindDataListener(billList);
        // 数据绑定后
        this.addAfterBindDataListener(billList);
        // 设置单元格
        this.addSetCellFieldValueListener(billList);
        // 填充数据前
        this.addBeforePackageDataListener(billList);
        // 填充数据
        this.addPackageDataListener(billList);
        // 设置单元格数据
        this.addSetCellsDataListener(billList);
    }

    /**
     * <b>描述</b>：获取使用字段集<br>
     *
     * @return <br>
     */
    @ScriptDeprecated
    protected List<Map<String, Object>> getListFieldsControlColumns() {
        // Computed once per view object from the form id, scheme id, lookup flag and the user's
        // column-setting cache; this class never clears it.
        if (listFieldsControlColumns != null) {
            return listFieldsControlColumns;
        }
        BillList list = this.getControl(context.getBillListId());
        // The grid's own form id is preferred, since setBillFormId updates the grid; getBillFormId
        // is used only when the grid is missing.
        String billFormId = (list != null) ? list.getBillFormId() : getBillFormId();
        listFieldsControlColumns =
            ListSettingFetcher.getListFieldsControlColumns(billFormId, this.getListCache().getSchemeId(),
                isLookup(), this.getListCache().getUserListColumnSettingCache());
        return listFieldsControlColumns;
    }

    /**
     * <b>描述</b>：初始化联查Store <br>
     *
     */
    @ScriptDeprecated
    protected void initLinkQueryPkIdCollection() {
    }

    /**
     * <b>描述</b>：恢复或重置QingView侧边栏参数 <br>
     *
     */
    @ScriptDeprecated
    protected void restoreQingFilterValues() {
    }

    /**
     * 获取权限平台页面授权所需的AppID
     *
     */
    private String getCheckRightAppId() {
        // Defaults to the business app from the show parameter. A non-blank check-right app id
        // replaces it with the id from that app's info, and a lookup failure is only logged,
        // keeping the default.
        String bizAppId = ShowFormHelper.getBizAppId(this.getFormShowParameter());
        String checkRightAppId = getFormShowParameter().getCheckRightAppId();
        if (StringUtils.isNotBlank(checkRightAppId)) {
            try {
                AppInfo appInfo = AppMetadataCache.getAppInfo(checkRightAppId);
                if (appInfo != null) {
                    bizAppId = appInfo.getId();
                }
            } catch (Exception ex) {
                log.info(ex.getMessage());
            }
        }
        return bizAppId;
    }

    /**
     * <b>描述</b>：更新视图：记录打开列表日志，设置选择数据及权限过滤条件 <br>
     *
     * 注意： <br>
     *
     * 1.子类重写该方法的时候，必须先调用父类方法 <br>
     *
     */
    @KSMethod
    @Override
    public void updateView() {

        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "AbstractListView.updateView");

        try {
            // 回收站界面不需要记录日志
            if (!"bos_trashdata".equals(this.getBillFormId())) {
                // A listopen operation log is written on every updateView, for the request's org
                // and the app from getCheckRightAppId.
                OpLogServiceUtils.log(
                        new OpLogParameter(RequestContext.get().getOrgId(), getCheckRightAppId(), this.getBillFormId(), "listopen",
                                ResManager.loadKDString("查看列表", "ListView_2", BOS_FORM_MVC, new Object[0]), "",
                                ResManager.loadKDString("操作成功", "ListView_3", BOS_FORM_MVC, new Object[0])));
            }

            // 如果是联查，获取联查数据
            this.initLinkQueryPkIdCollection();

            // 恢复侧边栏之前的查询
            this.restoreQingFilterValues();

            BillList billList = (BillList)this.getControl(context.getBillListId());
            if (billList != null) {
                // 设置显示参数传入的选择数据
                setSelectedRows(billList);

                // The show parameter must be a ListShowParameter here; it supplies the selected
                // entry entity below.
                ListShowParameter listShowParameter = (ListShowParameter)this.getFormShowParameter();

                // 把特殊数据权限过滤条件设置到列表中
                billList.setSpecialDataPermQFilter(getSpecialDataPermQFilter());
                // Data-permission filters and field rules come from the permission service.
                // checkPermissionCacheAndReset recomputes any of them whose cache entry is missing
                // on later registrations.
                billList.setDataPermQFilters(getDataPermQFilters());
                billList.setFieldControlRules(getFieldControlRules());
                // The entry entity is put into the context before super.updateView runs, so
                // setBillListFilterParameter and the bind listener see it.
                context.setEntryEntity(listShowParameter.getListFilterParameter().getSelectEntity());
            }

            // Runs after the selection and permission filters are on the grid.
            super.updateView();

            if (billList != null) {
                // Field-set columns go to the grid after the base update;
                // getListFieldsControlColumns returns the value computed earlier when there is
                // one.
                billList.setListFieldsControlColumns(this.getListFieldsControlColumns());
            }
        } finally {
            if (span != null) {
                span.close();
            }
        }
    }

    /**
     * <b>描述</b>：添加列表GetEntityTypeEvent回调 <br>
     *
     * @param billList 列表控件
     */
    private void addBillListGetEntityTypeListener(BillList billList) {
        if (billListGetEntityTypeListener == null) {
            billListGetEntityTypeListener = (getEntityTypeEventArgs) -> {
                AbstractListViewPluginProxy abstractListViewPluginProxy =
                    ((AbstractListViewPluginProxy)getService(FormViewPluginProxy.class));
                abstractListViewPluginProxy.fireBillListGetEntityTypeListener(getEntityTypeEventArgs);
            };
            billList.addBillListGetEntityTypeListener(billListGetEntityTypeListener);
        }
    }

    /**
     * <b>描述</b>：获取列表当前焦点行索引 <br>
     *
     * @return 列表当前焦点行索引<br>
     */
    public int getFocusRow() {
        BillList billList = (BillList)this.getControl(context.getBillListId());
        // The focus row index is read from the grid state on the server side.
        return billList.getEntryState().getFocusRow();
    }

    /**
     * <b>描述</b>：获取当前列表焦点选择行的详细信息 <br>
     * 选择行的详细信息包括：选择的主键，所在的分录个体和FocusRow值 <br>
     *
     * @return 当前选择行的详细信息 <br>
     */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        BillList billList = (BillList)this.getControl(context.getBillListId());
        return billList.getCurrentSelectedRowInfo();
    }

    /**
     * <b>描述</b>：获取焦点行主键值 <br>
     *
     * @return 焦点行主键值<br>
     */
    public Object getFocusRowPkId() {
        BillList billList = (BillList)this.getControl(context.getBillListId());
        return billList.getFocusRowPkId();
    }

    /**
     * <b>描述</b>：清除单据列表选择 <br>
     *
     */
    public void clearSelection() {
        BillList list = this.getControl(context.getBillListId());
        list.clearSelection();
    }

    /**
     * <b>描述</b>：分批查询列表数据 <br>
     *
     * @param start 查询的起始行<br>
     * @param limit 查询的行数<br>
     */
    @ScriptDeprecated
    protected QueryResult queryData(int start, int limit) {
        BillList list = this.getControl(context.getBillListId());
        // Queries one batch of at most limit rows starting at row start, with false as the flag;
        // preview passes true.
        return list.queryBatchData(false, start, limit);
    }

    /**
     * <b>描述</b>：根据选择的主键为条件获取查询结果 <br>
     *
     * @param listSelectedRowCollection 选择的数据主键集合<br>
     * @return 查询结果<br>
     */
    @ScriptDeprecated
    protected QueryResult queryDataBySelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
        BillList list = this.getControl(context.getBillListId());
        return list.queryDataBySelectedRows(listSelectedRowCollection);
    }

    /**
     * <b>描述</b>：获取单据实体查询总记录数 <br>
     *
     * @return 单据实体查询总记录数<br>
     */
    @ScriptDeprecated
    protected int queryBillDataCount() {
        BillList list = this.getControl(context.getBillListId());
        return list.queryBillDataCount();
    }

    /**
     * <b>描述</b>：根据合计列，获取合计结果 <br>
     *
     * @param summaryFields 合计列<br>
     * @return 合计结果<br>
     */
    @ScriptDeprecated
    protected List<SummaryResult> querySummaryResults(String... summaryFields) {
        BillList list = this.getControl(context.getBillListId());
        return list.querySummaryResults(summaryFields);
    }

    /**
     * <b>描述</b>：获取数据模型 <br>
     *
     * @return 数据模型<br>
     */
    @KSMethod
    @Override
    public IListModel getListModel() {
        // Built on first use: the grid takes the current bill form id, setMetadata builds the
        // column arguments and may load the Qing view, and then the model is read. refresh and the
        // after-bind listener later overwrite the field with the grid's newer model.
        if (listModel == null) {
            BillList billList = (BillList)this.getControl(context.getBillListId());
            if (billList != null) {
                billList.setBillFormId(this.getBillFormId());
                setMetadata();
                listModel = billList.getListModel();
            }
        }
        return listModel;
    }

    /**
     * <b>描述</b>：获取选择的数据<br>
     *
     * @return 选择的数据<br>
     */
    @Override
    public ListSelectedRowCollection getSelectedRows() {
        BillList billList = (BillList)this.getControl(context.getBillListId());
        return billList.getSelectedRows();
    }

    /**
     * <b>描述</b>：是否合并行<br>
     *
     * @return 是否合并行<br>
     */
    @ScriptDeprecated
    protected boolean isMergeRow() {
        // Evaluated against the show parameter's custom params.
        return this.getListUserOption().isMergeRow(formShowParameter.getCustomParams());
    }

    /**
     * <b>描述</b>：返回查看数据到父界面<br>
     *
     * @return
     */
    public void returnLookupData() {
        ListSelectedRowCollection listSelectedRowCollection = this.getSelectedRows();
        // Both checks run before anything is returned. checkSelectedRows always passes in this
        // class, and the filter-column limit may stop the return. When either stops it, the page
        // stays open.
        if (!this.checkSelectedRows(listSelectedRowCollection)) {
            return;
        }
        if (this.checkExceedMaxLimitCount(listSelectedRowCollection)) {
            return;
        }
        //合并行，则取根行数据
        if (this.isMergeRow()) {
            ListSelectedRowCollection mergeCollection = listSelectedRowCollection.getBillListSelectedRowCollection();
            // Merged rows return the bill-level collection, with the original clear flag copied so
            // the parent still knows whether to clear its values.
            mergeCollection.setClearFlag(listSelectedRowCollection.isClearFlag());
            returnDataToParent(mergeCollection);
        } else {
            returnDataToParent(listSelectedRowCollection);
        }
        this.close();
    }

    /**
     * <b>描述</b>：基础资料过滤列的最大选择行数校验 <br>
     * @param listSelectedRowCollection 当前选择的数据行集合
     * @return 是否超过最大值
     */
    boolean checkExceedMaxLimitCount(ListSelectedRowCollection listSelectedRowCollection) {
        if (listSelectedRowCollection.isEmpty()) {
            return false;
        }
        // 是否从公共过滤列、方案过滤列或过滤表格打开
        Object isFromCommonFilterColumn = formShowParameter.getCustomParam("isFromCommonFilterColumn");
        // Flags are read from custom params and must be Boolean when present; absent means false.
        Object isFromSchemeFilterColumn = formShowParameter.getCustomParam("isFromSchemeFilterColumn");
        boolean isFromCommonOrSchemeFilter = (isFromCommonFilterColumn != null && ((boolean)isFromCommonFilterColumn)) || (isFromSchemeFilterColumn != null && ((boolean)isFromSchemeFilterColumn));
        Object isFromFilterGrid = formShowParameter.getCustomParam("isFromFilterGrid");
        boolean isFromFilterGridFilter = isFromFilterGrid != null && (boolean)isFromFilterGrid;
        // 如果从公共过滤列或者方案过滤列打开列表，那么需要校验最大限制
        if (isFromCommonOrSchemeFilter || isFromFilterGridFilter) {
            // 基础资料过滤列最大值限制
            Map<String, String> maxCountForFilterBasedataFieldMap =
                (Map<String, String>)ListSysPublicParameter.loadCustom("maxcountforfilterbasedatafield");
            // The limit comes from the custom list parameter maxcountforfilterbasedatafield and
            // defaults to 10000. An unparseable value or a null map is logged and the default
            // kept.
            int maxCountForFilterBasedataField = 10000;
            try {
                maxCountForFilterBasedataField = Integer.parseInt(
                    maxCountForFilterBasedataFieldMap.getOrDefault("maxcountforfilterbasedatafield", "10000"));
            } catch (Exception ex) {
                log.info(ex.getCause() != null ? ex.getCause().toString() : ex.getMessage());
            }

            boolean isQueryEntityType = false;
            // When any row carries a query-entity primary key, the limit is not applied at all.
            for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
                if (listSelectedRow.getQueryEntityPrimayKeyValue() != null) {
                    isQueryEntityType =true;
                    break;
                }
            }

            int size = listSelectedRowCollection.size();
            // 取列表的合并数据条数
            if (this.isMergeRow()) {
                size = listSelectedRowCollection.getBillListSelectedRowCollection().size();
            }

            // 查询实体的不需要校验
            if (!isQueryEntityType) {
                // 超过最大值时提示
                if (size > maxCountForFilterBasedataField) {
                    String msg = String.format(ResManager.loadKDString("仅支持最大%s条过滤值，请删除部分数据。", "ListView_1", BOS_FORM_MVC, new Object[0]),
                            maxCountForFilterBasedataField);
                    CapacityScene scene = new CapacityScene("bos.list.maxcountforfilterbasedatafield",
                            ResManager.loadKDString("选择行限制", "ListView_4", BOS_FORM_MVC, new Object[0]), maxCountForFilterBasedataField, true, true, true);
                    scene.setMessageAppend(false);
                    CapacityLimiter.limit(scene, size, msg);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * <b>描述</b>：校验选择的数据 <br>
     *
     * @return 是否可以返回单据信息<br>
     */
    @ScriptDeprecated
    protected boolean checkSelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
        // Hook for subclasses; returning false makes returnLookupData return without sending data
        // or closing.
        return true;
    }

    private Set<String> preparelistFieldKeys(List<ListField> listFields) {
        // Null fields are skipped, and duplicate keys collapse into one entry in the set.
        Set<String> keys = new HashSet<>();
        for (ListField f : listFields) {
            if (f != null) {
                keys.add(f.getListFieldKey());
            }
        }
        return keys;
    }

    /**
     * <b>功能描述</b>：异常信息格式化为字符串 <br>
     * 输入参数：Throwable throwable 具体异常的对象 <br>
     * 输出参数：异常堆栈对应的字符串 <br>
     */
    @SdkDeprecated
    public String formatException(Throwable throwable) {
        try {
            try (StringWriter stringWriter = new StringWriter();
                    PrintWriter writer = new PrintWriter(stringWriter)) {
                // The stack trace is printed into an in-memory writer and returned as text. The
                // IOException declared by close is rethrown unchecked.
                throwable.printStackTrace(writer);
                return stringWriter.getBuffer().toString();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 显示导出进度
     *
     * @param listname 要导出的列表名称
     * @return 日志ID
     */
    private Object showExportProgress(String listname) {
        // A log id is generated from the t_log_exportlog sequence. It is passed to the modal
        // bos_exporting form together with the list name and this page id, and also returned to
        // the caller.
        Object logId = DB.genLongId("t_log_exportlog");
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("bos_exporting");
        showParameter.setCustomParam("ListName", listname);
        showParameter.setCustomParam("LogId", logId);
        showParameter.setCustomParam("ListPageId", this.getPageId());
        this.showForm(showParameter);
        return logId;
    }

    /**
     * 检查是否已经存在一个正在运行的导出任务 <br>
     *
     * @param billList 列表控件
     * @return 是否正在导出
     */
    private boolean isExporting(BillList billList) {
        // The entity is reloaded by name to find its app id, whose app cache holds data for a
        // synchronous export.
        MainEntityType type = EntityMetadataCache.getDataEntityType(billList.getEntityType().getName());
        String appId = type.getAppId();

        String exportId = this.getPageCache().get(CACHE_KEY_LIST_EXPORT_ID);
        String isRunning = this.getPageCache().get(CACHE_KEY_LIST_EXPORT_RUNNING);

        // 根据不同的导出方式，进行判断
        if (StringUtils.isNotBlank(exportId)) {
            // 表示此时为同步导出, 根据存储的导出唯一ID, 进行判断所指数据是否存在
            AppCache appCache = AppCache.get(appId);
            Map<String, Object> cachedata = (Map<String, Object>)appCache.get(exportId, Map.class);
            return cachedata != null && !cachedata.isEmpty();
        } else if (StringUtils.isNotBlank(isRunning)) {
            // 表示此时为异步导出,存在运行标志即任务存在
            return true;
        } else {
            // 此时处于空闲状态，可以继续导出
            return false;
        }
    }

    /**
     * 准备满足条件的列表列数组
     *
     * @param billList 列表控件
     * @return 准备好的{@link IListColumn}数组
     */
    private List<IListColumn> prepareListColumns(BillList billList) {

        // 拿到当前列表显示列数组
        List<IListColumn> columns = this.getShowListColumns();

        // 去掉操作列及不属于当前列表表格视图的列
        String listGridViewKey = billList.getListGridViewKey();
        // Template text columns are always kept and operation columns always removed. Other
        // columns stay only when the view key of their owner matches the grid view key, ignoring
        // case: their own key under a list child, the parent's key under a merged column or column
        // group. Columns under any other parent are removed.
        columns.removeIf(col -> {
            if (col instanceof TemplateTextListColumn) {
                return false;
            } else if (col instanceof ListOperationColumn) {
                return true;
            } else {
                Container parent = col.getParent();
                if (parent instanceof IListChild) {
                    return !listGridViewKey.equalsIgnoreCase(col.getParentViewKey());
                } else if (parent instanceof MergeListColumn) {
                    return !listGridViewKey.equalsIgnoreCase(((MergeListColumn)parent).getParentViewKey());
                } else if (parent instanceof ListColumnGroup) {
                    return !listGridViewKey.equalsIgnoreCase(((ListColumnGroup)parent).getParentViewKey());
                } else {
                    return true;
                }
            }
        });

        return columns;
    }

    /**
     * 检查列是否有效
     *
     * @param billList 列表控件
     * @param col 待检查的{@link IListColumn}列
     * @return 是否满足条件
     */
    private boolean isValidListColumn(BillList billList, IListColumn col) {
        boolean isEntrySeq = billList.getListUserOption().isShowEntrySeq();
        // Entity sequence columns never qualify. Entry sequence columns qualify only when the user
        // option shows entry sequence, and all other columns qualify.
        if (SeqColumnType.EntitySeq == col.getSeqColType()) {
            return false;
        }

        return isEntrySeq || !(SeqColumnType.EntryEntitySeq == col.getSeqColType());
    }

    /**
     * <b>描述</b>：从控件中筛选出列表列 <br>
     *
     * @param items 控件集合
     * @return 列表列
     */
    private List<IListColumn> filterColumns(List<Control> items) {
        List<IListColumn> columns = new ArrayList<>();
        for (Control control : items) {
            // Keeps only the controls that are list columns, in their original order; other
            // controls are ignored.
            if (control instanceof IListColumn) {
                columns.add((IListColumn)control);
            }
        }
        return columns;
    }

    /**
     * <b>描述</b>：导出 <br>
     *
     * @param templateId 导出模板ID
     */
    public void export(long templateId) {
        // Delegates to the two-argument export with the flag set to false.
        export(templateId, false);
    }

    /**
     * <b>描述</b>：导出 <br>
     * Writes the list's rows to an .xlsx and sends the client its download: the selected rows
     * when rows are selected, else every row of the list's query (at most MAX_EXPORT_LIMIT). The
     * columns are the valid columns of the list's grid view; by selected fields, only those whose
     * field the list queries. Export templates are not available: a template id other than 0 is
     * refused. The workbook is written on the export pool, bounding the exports that run at once,
     * while the request waits. Meanwhile the page keeps the export id, with the export's state in
     * the app cache, so isExporting refuses a second export of the page.
     *
     * @param templateId 导出模板ID
     * @param selectedFields 是否按选择字段导出
     */
    public void export(long templateId, boolean selectedFields) {
        BillList billList = (BillList)this.getControl(context.getBillListId());
        if (templateId != 0) {
            showTipNotification(ResManager.loadKDString("不支持按模板导出。", "AbstractListView_21", BOS_FORM_MVC, new Object[0]));
            return;
        }
        if (isExporting(billList)) {
            showTipNotification(ResManager.loadKDString("列表正在导出，请稍后再试。", "AbstractListView_22", BOS_FORM_MVC, new Object[0]));
            return;
        }
        Set<String> fieldKeys = preparelistFieldKeys(billList.getListFields());
        Set<String> canNotReadFieldKeys = getListCanNotReadFields(billList.getEntityType().getName());
        List<IListColumn> columns = new ArrayList<>();
        for (IListColumn col : prepareListColumns(billList)) {
            if (isValidListColumn(billList, col) && (!selectedFields || fieldKeys.contains(col.getListFieldKey()))
                    && canReadListField(canNotReadFieldKeys, col.getListFieldKey())) {
                columns.add(col);
            }
        }
        String appId = EntityMetadataCache.getDataEntityType(billList.getEntityType().getName()).getAppId();
        String exportId = String.valueOf(DB.genLongId("t_log_exportlog"));
        Map<String, Object> state = new HashMap<>();
        state.put("pageId", this.getPageId());
        AppCache.get(appId).put(exportId, state);
        this.getPageCache().put(CACHE_KEY_LIST_EXPORT_ID, exportId);
        try {
            ListSelectedRowCollection selectedRows = billList.getSelectedRows();
            QueryResult result = selectedRows.isEmpty() ? billList.queryBatchData(false, 0, MAX_EXPORT_LIMIT)
                : billList.queryDataBySelectedRows(selectedRows);
            String fileName = this.getFormShowParameter().getCaption() + "-" + exportId + ".xlsx";
            String url = threadPool.submit(() -> writeExcel(fileName, columns, result), RequestContext.get()).get();
            this.download(url);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new KDException(e, BosErrorCode.systemError);
        } catch (ExecutionException e) {
            throw new KDException(e.getCause(), BosErrorCode.systemError);
        } finally {
            AppCache.get(appId).remove(exportId);
            this.getPageCache().remove(CACHE_KEY_LIST_EXPORT_ID);
        }
    }

    /**
     * One header row of column captions, then one row per queried row: a number or date stays one,
     * other values are written as text.
     */
    private static String writeExcel(String fileName, List<IListColumn> columns, QueryResult result) throws IOException {
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            XSSFSheet sheet = wb.createSheet();
            XSSFRow head = sheet.createRow(0);
            for (int i = 0; i < columns.size(); i++) {
                LocaleString caption = columns.get(i).getCaption();
                head.createCell(i).setCellValue(caption == null ? columns.get(i).getListFieldKey() : caption.toString());
            }
            CellStyle dateStyle = wb.createCellStyle();
            dateStyle.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
            int rowIndex = 1;
            for (DynamicObject data : result.getCollection() == null ? new ArrayList<DynamicObject>() : result.getCollection()) {
                XSSFRow row = sheet.createRow(rowIndex++);
                for (int i = 0; i < columns.size(); i++) {
                    Object value = cellValue(data, columns.get(i).getListFieldKey());
                    if (value instanceof Number) {
                        row.createCell(i).setCellValue(((Number)value).doubleValue());
                    } else if (value instanceof Date) {
                        row.createCell(i).setCellValue((Date)value);
                        row.getCell(i).setCellStyle(dateStyle);
                    } else if (value != null) {
                        row.createCell(i).setCellValue(value instanceof DynamicObject ? String.valueOf(((DynamicObject)value).getPkValue()) : value.toString());
                    }
                }
            }
            wb.write(out);
            return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName,
                new ByteArrayInputStream(out.toByteArray()), 3600);
        }
    }

    /**
     * The value of a list field in a queried row, read by its key (a reference field's dots may
     * be underscores), or null when the query did not select it.
     */
    private static Object cellValue(DynamicObject data, String fieldKey) {
        if (fieldKey == null) {
            return null;
        }
        for (String name : new String[] {fieldKey, fieldKey.replace('.', '_')}) {
            if (data.getDynamicObjectType().getProperty(name) != null) {
                return data.get(name);
            }
        }
        return null;
    }

    /**
     * Whether a list field is readable, judged by its key and by the field before its first dot.
     */
    private static boolean canReadListField(Set<String> canNotReadFieldKeys, String fieldKey) {
        return fieldKey == null || (!canNotReadFieldKeys.contains(fieldKey)
                && !canNotReadFieldKeys.contains(fieldKey.split("\\.")[0]));
    }

    /**
     * <b>描述</b>：导入功能<br>
     *
     * @param urls 已上传文件地址
     * @param type 导入类型
     */
    public void importData(List<String> urls, String type) {
        importData(urls, type, null);
    }

    /**
     * <b>描述</b>：导入功能<br>
     *
     * @param urls 已上传文件地址
     * @param type 导入类型
     * @param plugins 插件集合
     */
    public void importData(List<String> urls, String type, List<String> plugins) {
        // The form config's entity type id is passed in the billFormId slot of the static
        // overload, with null extend data.
        importData(this, urls, type, plugins, FormMetadataCache.getFormConfig(getBillFormId()).getEntityTypeId(), null);
    }

    /**
     * <b>描述</b>：导入功能<br>
     *
     * <br>
     * @param view 当前视图
     * @param urls 已上传文件地址
     * @param type 导入类型
     * @param plugins 插件集合
     * @param billFormId 页面ID
     * @param extendData 扩展插件参数
     */
    @SdkDeprecated
    @Deprecated
    public static void importData(IFormView view, List<String> urls, String type, List<String> plugins,
        String billFormId, String extendData) {
        String appId = FormMetadataCache.getFormConfig(billFormId).getAppId();
        // The service app id is resolved from the form's own app and then used for the job and the
        // task parameters.
        String serviceAppId = ServiceLookup.getServiceAppId(appId);
        importData(view, urls, type, plugins, serviceAppId, billFormId, extendData);
    }

    /**
     * <b>描述</b>：导入功能<br>
     *
     * <br>
     * @param view 当前视图
     * @param urls 已上传文件地址
     * @param type 导入类型
     * @param plugins 插件集合
     * @param serviceAppId 应用Id
     * @param billFormId 页面ID
     * @param extendData 扩展插件参数
     */
    @ScriptDeprecated
    public static void importData(IFormView view, List<String> urls, String type, List<String> plugins,
        String serviceAppId, String billFormId, String extendData) {

        LocalDateTime now = LocalDateTime.now();
        JobInfo job = new JobInfo();
        // Job name and number are the same: frame_import_, the form id, an underscore and the
        // current local date-time text.
        job.setName("frame_import_" + billFormId + "_" + now);
        job.setNumber("frame_import_" + billFormId + "_" + now);
        job.setJobType(JobType.REALTIME);
        // 使用服务归属应用ID
        job.setAppId(serviceAppId);
        // The import runs as a realtime job of ImportDataTask. Plugins are added to the parameters
        // only when the list is non-empty.
        job.setTaskClassname("kd.bos.mvc.export.ImportDataTask");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Type", type);
        params.put("ServiceAppId", serviceAppId);
        params.put("BillFormId", billFormId);
        params.put("Urls", urls);
        params.put("ExtendData", extendData);
        if (plugins != null && !plugins.isEmpty()) {
            params.put("Plugins", plugins);
        }
        job.setParams(params);
        log.info("before-JobClient.dispatch------billformid=" + billFormId + ", import_serviceappid=" + serviceAppId);
        String taskid = JobClient.dispatch(job);
        // A non-blank task id opens the progress form inside the current form, with the calling
        // view's parent page and close callback. More than one url selects the batch progress
        // form, and a blank id shows a message instead.
        if (StringUtils.isNotBlank(taskid)) {
            FormShowParameter showParameter = new FormShowParameter();
            // 如果上传的附件存在多个，则使用批量导入的页面
            showParameter.setFormId(urls.size() > 1 ? "bos_importprogress_batch" : "bos_importprogress");
            showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
            showParameter.setCustomParam("taskid", taskid);
            showParameter.setCustomParam("Urls", urls);
            showParameter.setParentPageId(view.getFormShowParameter().getParentPageId());
            showParameter.setCloseCallBack(view.getFormShowParameter().getCloseCallBack());
            view.showForm(showParameter);
        } else {
            view.showMessage(ResManager.loadKDString("异步任务返回taskid为空", "AbstractListView_9", BOS_FORM_MVC, new Object[0]));
        }
    }

    /**
     * <b>描述</b>：是否联查 <br>
     *
     * @return 是否联查<br>
     */
    @ScriptDeprecated
    protected boolean isLinkQuery() {
        // Subclasses that serve linked queries return true, and setMainOrgQFilter then clears the
        // main-org filter.
        return false;
    }

    /**
     * <b>描述</b>：设置列表过滤参数及主业务组织过滤条件 <br>
     *
     */
    @ScriptDeprecated
    protected void setBillListFilterParameter(BillList billList) {
        // Overrides the grid's entry entity only when the context names one.
        if (context.getEntryEntity() != null) {
            billList.setEntryEntity(context.getEntryEntity());
        }

        // 设置列表的快速查询参数
        billList.setClientQueryFilterParameter(context.getClientQueryFilterParameter());

        // Only parent-basedata grouping that asks for a tree refresh adds the quick-query filters
        // to the tree filter.
        if (getTreeListView() != null && getTreeListView().getTreeModel() != null
                && getTreeListView().getTreeModel().getGroupProp() != null
                && getTreeListView().getTreeModel().getGroupProp().isNeedRefreshTree()) {
            // 父级基础资料分组时，左树也应用快速查询条件
            GroupProp prop = getTreeListView().getTreeModel().getGroupProp();
            if (prop instanceof ParentBasedataProp) {
                getTreeListView().getTreeModel().getTreeFilter()
                        .addAll(context.getClientQueryFilterParameter().getQFilters());
            }
        }

        MainEntityType entityType = (MainEntityType)billList.getEntityType();

        // 数据辅助维度字段
        String dimAssistFidKey = entityType.getPermissionControlType().getDataAssistDimensionField();
        // 查询条件中不存在主业务组织或主业务组织不限
        boolean isNotExistsOrNoLimit = !context.isContainMainOrg() || context.isMainOrgNoLimit();
        // The assist-dimension control filter is looked up under the field key plus .id; with no
        // assist field the key becomes null.id.
        setMainOrgQFilter(billList, isNotExistsOrNoLimit,
                (ControlFilter)context.getControlFiltersMap().get(dimAssistFidKey + ".id"));

    }

    /**
     * <b>描述</b>：获取默认的数据过滤条件 <br>
     *
     *
     * @return 默认的数据过滤条件<br>
     */
    private List<QFilter> getDefaultDataFilters(BillList billList) {
        ListShowParameter listShowParameter = (ListShowParameter)this.getFormShowParameter();
        List<QFilter> qFilters = new ArrayList<>();
        // 是否显示审核数据
        if (listShowParameter.isShowApproved() && !context.isContainBillStatus()) {
            QFilter qFilter = PermissionFilterUtil.getApprovedFilter(billList.getEntityType());
            if (qFilter != null) {
                qFilters.add(qFilter);
            }
        }
        // 是否显示启用数据
        if (listShowParameter.isShowUsed() && !context.isContainUsedStatus()) {
            QFilter qFilter = PermissionFilterUtil.getUsedFilter(billList.getEntityType());
            if (qFilter != null) {
                qFilters.add(qFilter);
            }
        }
        return qFilters;
    }

    /**
     * <b>描述</b>：是否参照打开 <br>
     *
     * @return true：是,false:不是<br>
     */
    @ScriptDeprecated
    protected boolean isLookup() {
        boolean isLookup = false;
        // False whenever the show parameter is not a ListShowParameter.
        if (getFormShowParameter() instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter)this.getFormShowParameter();
            isLookup = listShowParameter.isLookUp();
        }
        return isLookup;
    }

    private ListUserOption getListUserOption() {
        // Cached in the field. The show parameter's option is used when present, otherwise a new
        // default ListUserOption, so callers never get null.
        if (listUserOption != null) {
            return listUserOption;
        }
        final ListShowParameter listShowParameter = (ListShowParameter)this.formShowParameter;
        listUserOption = listShowParameter.getListUserOption();
        if (listUserOption == null) {
            listUserOption = new ListUserOption();
        }
        return listUserOption;
    }

    /**
     * <b>描述</b>：初始化列表上下文 <br>
     *
     */
    @ScriptDeprecated
    protected void initialContext() {
        BillList billList = (BillList)this.getControl(context.getBillListId());

        if (billList != null) {
            ListShowParameter listShowParameter = (ListShowParameter)formShowParameter;
            // Covers the case where getBillFormId still ends up blank after trying every source;
            // the show parameter's value is cached then.
            if (StringUtils.isBlank(this.getBillFormId())) {
                this.cacheBillFormId(listShowParameter.getBillFormId());
            }
            // The grid is found under the context's default id first. The context then adopts the
            // grid's real key, so later getControl calls use that key.
            context.setBillFormId(this.billFormId);
            context.setLookup(isLookup());
            context.setIsolationOrg(listShowParameter.isIsolationOrg());
            context.setBillListId(billList.getKey());

            billList.setBillFormId(this.billFormId);
            billList.setContext(context);
            billList.setListUserOption(this.getListUserOption());
            // Listeners are attached last, after the grid has its context, form id and user
            // option.
            addBillListListener(billList);
        }
    }

    /**
     * <b>描述</b>：获取单据列表元数据 <br>
     *
     * @return 列表元数据<br>
     */
    @ScriptDeprecated
    protected Map<String, Object> getListMetadata() {
        // No metadata by default, so setMetadata keeps the grid's own columns.
        return null;
    }

    /**
     * <b>描述</b>：添加轻分析视图 <br>
     *
     */
    @ScriptDeprecated
    protected void addQingView() {
        // Added once per page, because the flag lives in the page cache. The entrance URL carries
        // the page id, service app id and bill form id, and the client call targets the fixed
        // billlistap control with the view's visibility.
        if ((!this.getListCache().getIsQingViewAdded()) && (qingView != null) && (!qingView.getItems().isEmpty())) {
            String pageId = this.getPageId();
            String sUrl = QingFormUtil.getQingURL("/qing/qingViewEntrance.do");

            sUrl = QingFormUtil.appendParamToUrl(sUrl, "pageId", pageId);
            sUrl = QingFormUtil.appendParamToUrl(sUrl, "appId", getFormShowParameter().getServiceAppId());
            sUrl = QingFormUtil.appendParamToUrl(sUrl, "billFormId", this.getBillFormId());

            Map<String, Object> para = new HashMap<>();

            para.put("id", "qingview");
            para.put("src", sUrl);

            Map<String, Object> metadata = new HashMap<>();

            metadata.put("vi", this.qingView.getVisible());
            para.put("meta", metadata);

            IClientViewProxy proxy = getService(IClientViewProxy.class);

            proxy.invokeControlMethod("billlistap", "addQingView", new Object[] {para});
            this.getListCache().setIsQingViewAdded(true);
        }
    }

    /**
     * <br>
     * @param billList
     * @return: void
     */
    void afterSetMetadata(BillList billList) {
        // Runs only when the form config enables the Qing view. Its columns and group columns are
        // appended to the column arguments, so they must already exist. The view is then indexed
        // so getControl can find it.
        if (this.getFormShowParameter().getFormConfig().isQingView()) {
            qingView = (QingView)FormMetadataCache
                .getListQingView(getBillFormId());
            if (qingView != null) {
                qingView.setParent(billList);
                qingView.setView(this);
                if (!qingView.getItems().isEmpty()) {
                    BeforeCreateListColumnsArgs qingViewBeforeCreateListColumnsArgs = ViewCommonUtil.createContainerListColumns(qingView, context);
                    beforeCreateListColumnsArgs.getListColumns().addAll(qingViewBeforeCreateListColumnsArgs.getListColumns());
                    beforeCreateListColumnsArgs.getListGroupColumns().addAll(qingViewBeforeCreateListColumnsArgs.getListGroupColumns());
                }
                List<Control> items = new ArrayList<Control>();
                items.add(qingView);
                this.createControlIndex(items);
            }
            addQingView();
        }
    }

    /**
     * <b>描述</b>：更新列表实体的元数据 <br>
     *
     */
    @ScriptDeprecated
    protected void setMetadata() {
        BillList billList = (BillList)this.getControl(context.getBillListId());
        // Non-null column arguments mean the metadata is already applied, and the method returns
        // before afterSetMetadata. changeListView clears the arguments to force a rebuild.
        if (this.beforeCreateListColumnsArgs != null) {
            return;
        }
        // 构建列表列参数
        this.beforeCreateListColumnsArgs = ViewCommonUtil.createBeforeCreateListColumnArgs(billList);
        // 列表控件中没有列时，从元数据获取
        if (this.beforeCreateListColumnsArgs.getListColumns().isEmpty()
                && this.beforeCreateListColumnsArgs.getListGroupColumns().isEmpty()) {
            Map<String, Object> meta = getListMetadata();
            if (meta != null && meta.containsKey(BillList.class.getSimpleName())) {
                String strBillList = (String)meta.get(BillList.class.getSimpleName());
                BillList list = (BillList)ControlTypes.fromJsonString(strBillList);
                list.setView(this);
                // 模板中有而运行时没有的控件设为不可见
                templeteRuntimeControlCompareAndInvisible(billList, list);
                // Column arguments are rebuilt from the parsed list, and its settings and child
                // controls then replace those of the runtime grid.
                this.beforeCreateListColumnsArgs = ViewCommonUtil.createBeforeCreateListColumnArgs(list);

                billList.setPageRow(list.getPageRow());
                billList.setDefaultView(list.getDefaultView());
                billList.setEntityId(list.getEntityId());

                // 用元数据中的控件替换列表控件的子控件
                billList.getItems().clear();
                billList.getItems().addAll(list.getItems());
                billList.setCtlTips(list.getCtlTips());
                billList.setHasFilter(list.isHasFilter());
                billList.setSummaryFieldId(list.getSummaryFieldId());
                billList.setSummaryFieldIds(list.getSummaryFieldIds());
                billList.setFilter(list.getFilter());
                billList.setMulti(list.isMulti());
                billList.setQueryType(list.getQueryType());
                billList.setSelectedAll(list.isSelectedAll());
                billList.setDefaultOrder(list.isDefaultOrder());
                billList.setSortSetting(list.getSortSetting());
                billList.setMulCurrencyFields(list.getMulCurrencyFields());
                billList.setKeepEntrySeqOrder(list.isKeepEntrySeqOrder());
                billList.setMultiOrder(list.isMultiOrder());
            }
        }

        // Also runs when the grid already had its own columns.
        afterSetMetadata(billList);
    }

    /** <br>
     * @param templeteView
     * @param runtimeView
     * @return: void
     */
    private void templeteRuntimeControlCompareAndInvisible(BillList templeteView, BillList runtimeView) {
        // Sends one updateControlMetadata action built of pairs: a key, then a map with vi set to
        // false. A pair is added for each control of templeteView whose key runtimeView lacks;
        // keys a, b, c against a, c yield [b, {vi: false}].
        List<Control> templeteControls = templeteView.getItems();
        List<Control> runtimeViewControls = runtimeView.getItems();
        Set<String> runtimeControlKeys = new HashSet<>(16);
        for (Control control : runtimeViewControls) {
            runtimeControlKeys.add(control.getKey());
        }
        List<Object> needUpdateCommands = new ArrayList<>();
        for (Control control : templeteControls) {
            if (!runtimeControlKeys.contains(control.getKey())) {
                needUpdateCommands.add(control.getKey());
                Map<String, Object> command = new HashMap<>(16);
                command.put("vi", Boolean.FALSE);
                needUpdateCommands.add(command);
            }
        }
        if (!needUpdateCommands.isEmpty()) {
            this.getClientProxy().addAction("updateControlMetadata", needUpdateCommands);
        }
    }

    /**
     * <br>
     * @return: java.lang.String
     */
    private String getBizAppId() {
        return ShowFormHelper.getBizAppId(this.getFormShowParameter());
    }


    /**
     *  标题行字段权限验证
     * @param entityId 实体Id
     * @return
     */
    Set<String> getListCanNotReadFields(String entityId) {
        // Computed once per view object. An org is passed only when exactly one main org is
        // selected.
        if (this.canNotReadFields == null) {
            List<Long> selectedMainOrgIds = this.getSelectedMainOrgIds();
            this.canNotReadFields = ListPermissionService.getCanNotReadFields(this.getBizAppId(), entityId,
                    selectedMainOrgIds.size() == 1 ? selectedMainOrgIds.get(0) : null);
        }
        return this.canNotReadFields;
    }

    /**
     * <b>描述</b>：生成列表列 <br>
     *
     */
    @ScriptDeprecated
    protected void initBillListByMetadata() {
        BillList list = (BillList)this.getControl(context.getBillListId());

        // 更新列表元数据
        setMetadata();

        // 触发创建列表列事件
        if (list.getCreateListColumnsListenerListeners() != null) {
            // Each registered create-columns listener, the plugin forwarder included, receives the
            // same arguments and may change the columns before permissions are attached.
            for (CreateListColumnsListener myCreateListColumnsListener : list
                    .getCreateListColumnsListenerListeners()) {
                myCreateListColumnsListener.createListColumns(beforeCreateListColumnsArgs);
            }
        }
        // One context is shared by normal, merged and dynamic-text columns. It holds the
        // unreadable fields, the black fields and the single-org flag.
        ListColumnContext listColumnContext = new ListColumnContext(
                getListCanNotReadFields(list.getEntityType().getName()), this.context.getBlackFields(),
                this.context.isSingleOrgMode());
        // 为列设置字段权限上下文
        for (IListColumn listColumn : this.beforeCreateListColumnsArgs.getListColumns()) {
            listColumn.setContext(listColumnContext);
        }
        //合并列也处理
        for (IListColumn listColumn : this.beforeCreateListColumnsArgs.getMergeListColumns()) {
            listColumn.setContext(listColumnContext);
        }
        for (IListColumn listColumn : this.beforeCreateListColumnsArgs.getDynamicTextListColumns()) {
            listColumn.setContext(listColumnContext);
        }
        // Called from many grid events. setMetadata does nothing after its first run, but the
        // create-columns listeners fire on every call with the same arguments object.
        list.setBeforeCreateListColumnsArgs(this.beforeCreateListColumnsArgs);
        // 根据列表列获取有效的分录
        List<EntryEntityDto> entryEntityDtos =
            ViewCommonUtil.getValidEntryListByListColumn(list.getEntityType(), this.beforeCreateListColumnsArgs.getListColumns());
        // Entry entities are derived from the final column list, so columns that plugins add
        // decide which entries are valid; the bind listener reads this list.
        context.setEntryEntityDtos(entryEntityDtos);
        context.setBillListEntityId(list.getEntityType().getName());
        this.getListCache().setBillEntityId(list.getEntityType().getName());
    }

    /**
     * <b>描述</b>：初始化过滤器列表列 <br>
     *
     */
    @ScriptDeprecated
    protected void initFilterGridView() {
    }

    /**
     * <b>描述</b>：初始化列表Model <br>
     *
     */
    void initListModel() {
        BillList billList =(BillList) this.getControl(context.getBillListId());
        if (billList != null) {
            // The model is read straight from the grid, without the form-id and metadata setup
            // done by getListModel.
            this.listModel = billList.getListModel();
        }
    }

    /**
     * <b>描述</b>：获取列表属性 <br>
     *
     * @return 列表属性<br>
     */
    public AbstractGrid.GridState getGridState() {
        BillList billList = (BillList)this.getControl(context.getBillListId());
        return billList.getEntryState();
    }

    /**
     * <b>描述</b>：获取呈现的列名集合 <br>
     *
     * @return 呈现的列名集合<br>
     */
    public List<IListColumn> getShowListColumns() {
        BillList billList = (BillList)this.getControl(context.getBillListId());
        return billList.getShowListColumns();
    }

    /**
     * <b>描述</b>：获取列表所有的字段<br>
     *
     * @return 列表所有的字段<br>
     */
    @ScriptDeprecated
    protected List<ListField> getListFields() {
        BillList billList = (BillList)this.getControl(context.getBillListId());
        return billList.getListFields();
    }

    /**
     * <b>描述</b>：双击打开单据或触发参照调用 <br>
     *
     */
    @ScriptDeprecated
    protected void openBillOrReturnData() {

    }

    /**
     * <b>描述</b>：行过滤事件后续处理 <br>
     *
     * @param listRowFilterEvent 行过滤事件
     */
    @ScriptDeprecated
    protected void fireListRowFilter(AbstractListViewPluginProxy abstractListViewPluginProxy,
        ListRowFilterEvent listRowFilterEvent) {
        abstractListViewPluginProxy.fireListRowFilter(listRowFilterEvent);
    }

    /**
     * <b>描述</b>：行点击事件后续处理 <br>
     *
     * @param listrowclickevent 行点击事件
     */
    @ScriptDeprecated
    protected void fireListRowClick(AbstractListViewPluginProxy abstractListViewPluginProxy,
        ListRowClickEvent listrowclickevent) {
        abstractListViewPluginProxy.fireListRowClick(listrowclickevent);
    }

    /**
     * <b>描述</b>：加号点击事件后续处理 <br>
     *
     * @param abstractListViewPluginProxy 列表插件代理
     * @param evt 加号展开事件
     */
    private void fireListExpandClick(AbstractListViewPluginProxy abstractListViewPluginProxy, ListExpandEvent evt) {
        abstractListViewPluginProxy.fireListExpandClick(evt);
    }

    /**
     * <b>描述</b>：列表超链接点击事件后续处理 <br>
     *
     * @param abstractListViewPluginProxy 列表插件代理
     * @param evt 列表超链接点击事件
     */
    private void fireListHyperLinkClick(AbstractListViewPluginProxy abstractListViewPluginProxy,
        ListHyperLinkClickEvent evt) {
        abstractListViewPluginProxy.fireListHyperLinkClick(evt);
    }

    /**
     * <b>描述</b>：工具条点击后续事件 <br>
     *
     * @param abstractListViewPluginProxy
     */
    private void fireToolbarItemClick(AbstractListViewPluginProxy abstractListViewPluginProxy) {
        // Looked up under the fixed toolbarap id. A miss makes the getControl override run
        // setMetadata and re-index the grid before returning null.
        Toolbar toolbar = (Toolbar)this.getControl(TOOLBARID);
        // 按选择字段导出和打印预览前先初始化列表列
        if (toolbar != null) {
            toolbar.addItemClickListener(new ItemClickListener() {
                @Override
                public void beforeItemClick(BeforeItemClickEvent evt) {
                    // Export by selected fields and print preview need columns, so the filter grid
                    // view and column arguments are built before the click goes on.
                    if ("exportlistbyselectfields".equals(evt.getOperationKey())
                        || "listprintpreview".equals(evt.getOperationKey())) {
                        initFilterGridView();
                        AbstractListView.this.initBillListByMetadata();
                        ItemClickListener.super.beforeItemClick(evt);
                    }
                }
            });

        }
        // Plugins receive the toolbar event during registration, whether or not a toolbar exists.
        abstractListViewPluginProxy.fireToolbarItemClick();
    }

    /**
     * Operation methods for which checkPermissionCacheAndReset skips its cache check.
     */
    private static final List<String> UNSUPPORTED_CHECKMAINORGQFILTER_METHODS = Arrays.asList("queryExceedMaxCount", "getRealCount",
            "getSumData");
    // 列表中{@link FilterContainer}替换标志位，避免每次调用{@link getRootControl}再次替换
    private boolean hasReplaceFilterContainer;
    /**
     * 控件‘≠、=、>、<、≤、≥、%’等前缀按钮过滤相关
     **/
    protected ControlFilters controlFilters;

    /**
     * <b>描述</b>：注册监听事件 <br>
     *
     */
    @ScriptDeprecated
    public void registerListener() {
        AbstractListViewPluginProxy abstractListViewPluginProxy =
            ((AbstractListViewPluginProxy)getService(FormViewPluginProxy.class));

        BillList list = this.getControl(context.getBillListId());
        if (null != list) {
            // Cached permission filters are checked and rebuilt before any listener is added, each
            // time registration runs.
            checkPermissionCacheAndReset(list);
            // Most grid events first call initBillListByMetadata or initFilterGridView, so columns
            // and the filter grid exist before plugins or the grid read them.
            list.addListRowClickListener(new ListRowClickListener() {
                @Override
                public void listRowClick(ListRowClickEvent listrowclickevent) {
                    initFilterGridView();
                    AbstractListView.this.initBillListByMetadata();
                    AbstractListView.this.fireListRowClick(abstractListViewPluginProxy, listrowclickevent);
                }
            });

            list.addListFieldsControlListeners(listFieldsControlEvent -> {
                list.setListFieldsControlColumns(this.getListFieldsControlColumns());
                this.initBillListByMetadata();
            });

            list.addChatListener(t -> abstractListViewPluginProxy.fireChat(t));
            list.addListRowDetailShowListeners(listRowDetailShowEvent -> {
                this.initBillListByMetadata();
                // Showing row details also re-attaches the package-data listeners; the field check
                // keeps each one registered only once.
                this.addPackageDataListener(list);
                this.addBeforePackageDataListener(list);
            });
            list.addListRowSelectAllListeners(listRowSelectAllEvent -> {
                this.initBillListByMetadata();
                this.initFilterGridView();
            });
            list.addListExpandListener(evt -> {
                this.initBillListByMetadata();
                fireListExpandClick(abstractListViewPluginProxy, evt);
            });

            list.addListHyperLinkClickListener(evt -> {
                this.initBillListByMetadata();
                this.fireListHyperLinkClick(abstractListViewPluginProxy, evt);
            });
            this.fireToolbarItemClick(abstractListViewPluginProxy);
            list.addListRowSortListeners(listRowSortEvent -> this.initFilterGridView());
            list.addListRowFilterListeners(listRowFilterEvent -> {
                this.initFilterGridView();
                this.fireListRowFilter(abstractListViewPluginProxy, listRowFilterEvent);
            });
            list.addQueryBillDataCountListener(queryBillDataCountEvent -> this.initFilterGridView());
            list.addQueryRealCountListener(queryRealCountEvent -> this.initFilterGridView());
            list.addQueryExceedMaxCountListener(queryExceedMaxCountEvent -> this.initFilterGridView());
            list.addQuerySumDataListener(querySumDataEvent -> this.initFilterGridView());
            list.addPagerClickListener(pagerClickEvent -> this.initFilterGridView());
            list.addSelectPageAllRowsListener(selectPageAllRowsEvent -> this.initFilterGridView());
            // A second set-cells-data listener, separate from the plugin forwarder; it only
            // rebuilds columns before cells are set.
            list.addSetCellsDataListener(setCellsDataEvent -> this.initBillListByMetadata());
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "AbstractListView.closedCallBack");
        try {
            BillList billList = (BillList)this.getControl(this.context.getBillListId());
            // A tree refresh is needed only when a tree view exists and its grouping property asks
            // for it. Otherwise only a listoperation callback with listdatachanged = 1 refreshes
            // the grid.
            boolean isNeedrefreshTree = this.getTreeListView() != null
                    && this.getTreeListView().getTreeModel().getGroupProp() != null
                    && this.getTreeListView().getTreeModel().getGroupProp().isNeedRefreshTree();

            if (!isNeedrefreshTree) {
                if ("listoperation".equals(closedCallBackEvent.getActionId())) {
                    String dataChanged = this.getPageCache().get("listdatachanged");
                    if ("1".equals(dataChanged)) {
                        // 不缓存数据
                        if (billList != null) {
                            billList.getEntryState().setKeepPageData(false);
                        }
                        refreshOnClosedCallBack();
                        // The flag is removed after the refresh, so the next callback does not
                        // refresh again.
                        this.getPageCache().remove("listdatachanged");
                        if (billList != null) {
                            billList.getEntryState().setKeepPageData(true);
                        }
                    }
                }
                return;
            }
            // 需要刷新树
            ITreeListView treeListView = this.getTreeListView();
            // With no root yet, the whole tree is refreshed and nothing else happens.
            if (treeListView.getTreeModel().getRoot() == null) {
                treeListView.refresh();
                return;
            }
            // Return data sets the scope. Null means refresh on data change, plus the root node
            // for parent grouping. A non-map value is a node id to refresh. A map carries
            // isNeedRefresh, currentNode and parentId.
            Object value = closedCallBackEvent.getReturnData();
            if (value == null) {
                String dataChanged = this.getPageCache().get("listdatachanged");
                if ("1".equals(dataChanged)) {
                    // 不缓存数据
                    if (billList != null) {
                        billList.getEntryState().setKeepPageData(false);
                    }
                    String rootId;
                    if ("parent".equals(this.getTreeListView().getTreeModel().getGroupProp().getName())) {
                        rootId = treeListView.getTreeModel().getRoot().getId();
                        treeListView.getTreeModel().refreshNode(rootId);
                        treeListView.refreshTreeNode(rootId);
                    }
                    if (billList != null) {
                        this.refresh();
                    }
                    this.getPageCache().remove("listdatachanged");
                    if (billList != null) {
                        billList.getEntryState().setKeepPageData(true);
                    }
                }
                return;
            }
            if (!(value instanceof Map)) {
                String currenNodeId = value.toString();
                treeListView.getTreeModel().refreshNode(currenNodeId);
                treeListView.refreshTreeNode(currenNodeId);
                if (billList != null) {
                    this.refresh();
                }
                return;
            }

            Map<String, String> map = (Map<String, String>)value;
            String isneedRefresh = map.get("isNeedRefresh");
            // The text false in isNeedRefresh refreshes only the grid and leaves the tree as it
            // is.
            if ("false".equals(isneedRefresh)) {
                if (billList != null) {
                    this.refresh();
                }
                return;
            }
            // 刷新单个节点内容
            String currenNodeId = map.get("currentNode");
            String parentId = map.get("parentId");
            String rootId = treeListView.getTreeModel().getRoot().getId();
            TreeNode currenNode = treeListView.getTreeModel().getRoot().getTreeNode(currenNodeId);
            String oldParent = null;
            String oldText = null;
            // The parent and text are recorded before refreshing, so a rename or move can be
            // detected afterwards.
            if (currenNode != null) { // 记录刷新前的父节点和文本
                oldParent = currenNode.getParentid();
                oldText = currenNode.getText();
            }
            if (StringUtils.isBlank(parentId)) {
                // With no parent id the root's children are reloaded; otherwise only the given
                // parent is reloaded.
                treeListView.getTreeModel().refreshNode(rootId);
            } else {
                treeListView.getTreeModel().refreshNode(parentId);
            }
            currenNode = treeListView.getTreeModel().getRoot().getTreeNode(currenNodeId);
            if (currenNode != null) {
                // With the same non-blank parent, the node is redrawn only if its text changed;
                // renaming A to B refreshes just that node. In the other cases the root is
                // refreshed.
                if (!StringUtils.isBlank(oldParent) && (oldParent == null || oldParent.equals(parentId))) {
                    // 单个节点刷新
                    if (oldText != null && !oldText.equals(currenNode.getText())) {
                        treeListView.getTreeModel().refreshNode(currenNodeId);
                        treeListView.refreshTreeNode(currenNodeId);
                    }
                } else {
                    // 父节点变化时刷新根节点
                    treeListView.getTreeModel().refreshNode(rootId);
                    treeListView.refreshTreeNode(rootId);
                }
            } else {
                // When the node is not found after the refresh, the root is reloaded and redrawn,
                // and focus moves to it without expanding its children.
                treeListView.getTreeModel().refreshNode(rootId);
                treeListView.getTreeView().updateNode(treeListView.getTreeModel().getRoot());
                treeListView.getTreeView().focusNodeWithoutChildren(treeListView.getTreeModel().getRoot());
            }
            if (billList != null) {
                // The grid and the Qing view follow every tree change.
                this.refresh();
                this.refreshQingView();
            }
        } finally {
            if (span != null) {
                span.close();
            }
        }
    }

    /**
     * @description 回调中刷新List
     * @return void
     */
    protected void refreshOnClosedCallBack() {
        this.refresh();
    }

    @Override
    public FormRoot getRootControl() {
        // The first call swaps the filter containers and bill lists for those from
        // getFilterContainer and getBillList. It then clears and rebuilds the control index so no
        // cached entry points at a replaced control. The flag limits this to once per view object.
        FormRoot formRoot = super.getRootControl();
        if (!hasReplaceFilterContainer) {
            replaceFilterContainer(formRoot);
            cacheControls.clear();
            createControlIndex(formRoot.getItems());
            hasReplaceFilterContainer = true;
        }
        return formRoot;
    }

    private void replaceFilterContainer(Container formRoot) {
        // Depth-first over nested containers; a replaced filter container or bill list is not
        // searched further.
        for(int i = 0; i < formRoot.getItems().size(); i++){
            Control control = formRoot.getItems().get(i);
            if (control instanceof FilterContainer) {
                formRoot.getItems().set(i, getFilterContainer((FilterContainer) control));
            } else if (control instanceof BillList) {
                formRoot.getItems().set(i, getBillList((BillList) control));
            } else if (control instanceof Container) {
                replaceFilterContainer((Container) control);
            }
        }
    }

    /**
     * 获取处理后的{@link BillList}
     * @param billList 默认的列表控件
     * @return 默认或者定制的列表控件
     */
    protected BillList getBillList(BillList billList) {
        // Hook for subclasses to return a different grid; the base returns the argument unchanged.
        return billList;
    }

    /**
     * 获取处理后的{@link FilterContainer}
     * @param filterContainer 默认的过滤面板
     * @return 默认或者定制的过滤面板
     */
    protected FilterContainer getFilterContainer(FilterContainer filterContainer) {
        // Hook for subclasses to return a different filter panel; the base returns the argument
        // unchanged.
        return filterContainer;
    }

    /**
     * <b>描述</b>：根据id 获取列表/树/过滤面板 <br>
     *
     * @param key id
     * @return 控件
     */
    @Override
    public <T extends Control> T getControl(String key) {
        T ctl = super.getControl(key);

        if (ctl == null) {
            // A missing bill list is an error. Any other missing key, except treeview and the F7
            // selected-list id, makes setMetadata load metadata and re-index the grid's children,
            // and the lookup is then retried once.
            if (context.getBillListId().equalsIgnoreCase(key)) {
                throw new KDException(BosErrorCode.metaNotFound, ResManager.loadKDString("单据列表控件不存在。","AbstractListView_10",
                        BOS_FORM_MVC, new Object[0]));
            } else if (!"treeview".equalsIgnoreCase(key) && !context.getF7SeletedControlId().equalsIgnoreCase(key)) {
                this.setMetadata();
                BillList billList = (BillList)this.getControl(context.getBillListId());
                createControlIndex(billList.getItems());
                return super.getControl(key);
            } else {
                return null;
            }
        }
        return ctl;
    }

    /**
     * <b>描述</b>：获取用户配置的存储key <br>
     *
     */
    @ScriptDeprecated
    protected String getProfileKey() {
        // User configuration is stored under the bill form id unless a subclass changes it.
        return this.getBillFormId();
    }

    /**
     * <b>描述</b>：关闭 <br>
     *
     *
     */
    @KSMethod
    @Override
    public void close() {
        // 后台储存偏好数据
        storeUserConfig();
        // 退出时，清除列表分页缓存
        PageRowCacheUtils.clearPageRowcache(this.getPageId());

        // User config is queued and the page-row cache cleared before the base close runs.
        super.close();
    }

    void storeUserConfig() {
        // 主线程中执行后台线程
        ThreadPools.executeOnceIncludeRequestContext(this.getClass().getSimpleName(), () -> {
            // Runs on a pool thread that carries the request context. Page rows and, when cached,
            // the filter mode are saved under getProfileKey.
            ListUserConfig listUserConfig = new ListUserConfig();
            listUserConfig.setPageRows(getGridState().getPageRows());
            Optional<Integer> filterMode = this.getListCache().getFilterMode();
            if (filterMode.isPresent()) {
                listUserConfig.setFilterMode(filterMode.get());
            }
            listUserConfig.store(this.getProfileKey());
        });
    }

    /**
     * @return 控件‘等于、不等于、大于、小于、大于等于、小于等于、包含’
     */
    public ControlFilters getControlFilters() {
        return controlFilters;
    }

    /**
     * <b>描述</b>：请求前端获取表格信息 <br>
     *
     */
    public void requestGridInfo() {
        IClientViewProxy proxy = getService(IClientViewProxy.class);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("types", new String[] {"cw", "cv", "ca", "cs"});
        // Asks the client grid for its column information; the four type codes are passed through
        // as they are.
        proxy.invokeControlMethod("billlistap", "getGridInfo", new Object[] {map});
    }

    /**
     * 打印预览 <br>
     *
     * @param info : 打印设置参数对象
     * @return 预览打印的URL地址。
     */
    public String preview(PaperSetting info) {

        AbstractGrid.GridState state = getGridState();
        // Zero-based first row of the current page: page 3 with 50 rows per page starts at row
        // 100.
        int startIndex = (state.getCurrentPageIndex() - 1) * state.getPageRows();
        List<IListColumn> columns = new ArrayList<>();
        // 去重
        for (IListColumn col : this.getShowListColumns()) {
            // Columns without a list field key are dropped, and a key already seen is skipped, so
            // the first column for each key is the one kept.
            if (col.getListFieldKey() != null) {
                // listfield相同字段只展示一次
                boolean isExist =
                    columns.stream().anyMatch(p -> p.getListFieldKey().contentEquals(col.getListFieldKey()));
                if (!isExist) {
                    columns.add(col);
                }
            }
        }
        BillList billList = (BillList)this.getControl(context.getBillListId());
        // The current page is queried again with the flag true, rather than taken from what the
        // grid shows.
        QueryResult queryReslt = billList.queryBatchData(true, startIndex, state.getPageRows());

        // 获取列表表格视图key
        String gridViewKey = "";
        // The first ListGridView child gives the key under which personal column settings are
        // stored. Without one the key stays empty, and the settings lookup below uses that empty
        // key.
        Optional<Control> opt = billList.getItems().stream().filter(p -> p instanceof ListGridView).findFirst();
        if (opt.isPresent()) {
            ListGridView gridView = (ListGridView)opt.get();
            gridViewKey = gridView.getKey();
        }

        // 获取个人设置
        String setting = UserConfigServiceHelper.getSetting(Long.parseLong(RequestContext.get().getUserId()),
            this.getFormShowParameter().getSettingKey());
        Map<String, Object> columnSetting = new HashMap<>();
        if (StringUtils.isNotBlank(setting)) {
            Map<String, Object> settingMap = (Map<String, Object>)SerializationUtils.fromJsonString(setting, Map.class);
            // A missing entry leaves the column settings null, and they are passed to the exporter
            // as they are.
            columnSetting = (Map<String, Object>)settingMap.get(gridViewKey);

            StringBuilder s = new StringBuilder();
            s.append(ResManager.loadKDString("获取到的列表个人设置：","AbstractListView_19", BOS_FORM_MVC, new Object[0])).append(setting).append(" gridViewKey:").append(gridViewKey);
            log.info(s.toString());
        }
        FieldControlRules fieldControlRules = billList.getFieldControlRules();

        String tempUrl = "";
        String exporterClassName = "kd.bos.mvc.export.ListPdfExporter";
        try {
            @SuppressWarnings("unchecked")
            IExporter<IBaseColumn> exporter = (IExporter)(Class.forName(exporterClassName).newInstance());
            IFormView view = this.getView(this.getPageId());
            if (view != null) {
                info.setAppId(view.getFormShowParameter().getAppId());
            }
            tempUrl = exporter.export(fieldControlRules, context.getBillFormId(),
                columns, queryReslt, columnSetting, info);

        } catch (KDException e) {
            // An empty report header becomes an error notification and an empty URL. Every other
            // failure is wrapped as systemError.
            if (e.getErrorCode().equals(BosErrorCode.reportHeadEmpty)) {
                showErrorNotification(BosErrorCode.reportHeadEmpty.getMessage());
            } else {
                throw new KDException(e, BosErrorCode.systemError);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new KDException(e, BosErrorCode.systemError);
        }
        return tempUrl;
    }

    /**
     * 打印(接口，非sdk) <br>
     *
     * @param info : 打印设置参数对象
     * @return 空字符串
     */
    public String print(PaperSetting info) {
        // Always returns an empty string.
        return "";
    }

    /**
     * <b>描述</b>：打开单据 <br>
     */
    @ScriptDeprecated
    protected void openBill() {
        // With view-bill enabled for the entity, status A bills open with modify and others with
        // view, and the JVM property list.viewbill forces view. With it disabled, every bill opens
        // with modify.
        if (Boolean.TRUE.equals(SystemParamServiceHelper.isViewBill(this.getEntityTypeId()))) {
            String operationKey = "view";
            // 暂存状态的单据以修改方式打开
            ListSelectedRow currentSelectedRowInfo = this.getCurrentSelectedRowInfo();
            if (currentSelectedRowInfo != null && "A".equals(currentSelectedRowInfo.getBillStatus())) {
                operationKey = "modify";
            }
            // 系统属性list.viewbill为true时始终以查看方式打开
            if (Boolean.getBoolean("list.viewbill")) {
                operationKey = "view";
            }
            this.invokeOperation(operationKey);
        } else {
            this.invokeOperation("modify");
        }
    }

    /**
     * <b>描述</b>：设置列表删除提示信息 <br>
     *
     * @param deleteConfirmMsg 用户自定义删除提示信息 <br>
     */
    @SdkDeprecated
    public void setConfirmDeleteMsg(String deleteConfirmMsg) {
        // Stored in the page cache and used by invokeOperation ahead of the trash-service template
        // when a delete has no confirm message.
        this.getListCache().setDeleteConfirmMsg(deleteConfirmMsg);
    }

    // 发送热词操作数据
    protected void sendHotTips() {
        IHotTipsService hotTipsService = ServiceFactory.getService(IHotTipsService.class);
        // Tips are read for this page and sent as a setTips client action only when the service is
        // enabled and the list is non-empty.
        if (hotTipsService.enableHotTips()) {
            List<Object> tipsList = hotTipsService.getHotTips(this.getPageId());
            if (tipsList != null && !tipsList.isEmpty()) {
                IClientViewProxy clientProxy = getService(IClientViewProxy.class);
                clientProxy.addAction("setTips", tipsList);
            }
        }
    }

    @ScriptDeprecated
    public void showListColumnSetting(String schemeId) {
        BillList billList = this.getControl(context.getBillListId());
        // Columns are built first, so the dialog sees the current column set.
        this.initBillListByMetadata();
        billList.showListColumnSetting(schemeId);
    }

    @ScriptDeprecated
    public void showListSort(String schemeId) {
        BillList billList = this.getControl(context.getBillListId());
        // Columns are built first, so the sort dialog lists the current columns.
        this.initBillListByMetadata();
        billList.showListSort(schemeId);
    }

    /**
     * <b>描述</b>：列表是否需要检查MainOrgQFilter，默认false<br>
     * @return boolean
     */
    @SdkInternal
    boolean isNeedCheckMainOrgQFilter() {
        // Off by default. When a subclass returns true, checkPermissionCacheAndReset rebuilds a
        // missing main-org filter.
        return false;
    }

    /**
     * <b>描述</b>：除queryExceedMaxCount、getRealCount、getSumData外的接口调用时，检查缓存的权限过滤条件，为空则重设<br>
     *
     */
    private void checkPermissionCacheAndReset(BillList list) {
        OperationContext operationContext = OperationContext.get();
        // Skipped without an operation context and for the count and sum methods. Otherwise each
        // permission filter whose cache entry is missing is computed again and set on the grid.
        if (operationContext != null) {
            String opMethod = operationContext.getOpMethod();
            if (!UNSUPPORTED_CHECKMAINORGQFILTER_METHODS.contains(opMethod)) {
                ListCache listCache = new ListCache(this.getService(IPageCache.class), list.getKey());
                if (this.isNeedCheckMainOrgQFilter() && !listCache.isExsitMainOrgQFilter()) {
                    // The main-org rebuild passes true for no-limit and no assist-dimension
                    // filter.
                    setMainOrgQFilter(list, true, null);
                    log.info("check MainOrgQFilter is null and reset");
                }
                if (!listCache.isExsitSpecialDataPermQFilter()) {
                    list.setSpecialDataPermQFilter(getSpecialDataPermQFilter());
                    log.info("check SpecialDataPermQFilter is null and reset");
                }
                if (!listCache.isExsitDataPermQFilters()) {
                    list.setDataPermQFilters(getDataPermQFilters());
                    log.info("check DataPermQFilters is null and reset");
                }
                if (!listCache.isExsitFieldControlRules()) {
                    list.setFieldControlRules(getFieldControlRules());
                    log.info("check FieldControlRules is null and reset");
                }
            }
        }
    }

    /**
     *  设置主业务组织权限过滤
     * @param billList 列表控件
     * @param isNotExistsOrNoLimit 是否没有限制
     * @param dimAssistControlFilter 辅助维度过滤条件
     * @return
     */
    private void setMainOrgQFilter(BillList billList, boolean isNotExistsOrNoLimit, ControlFilter dimAssistControlFilter) {
        ListShowParameter listShowParameter = (ListShowParameter)this.getFormShowParameter();
        MainOrgProp mainOrgProp = PermissionFilterUtil.getMainOrgProp((MainEntityType)billList.getEntityType());

        MainEntityType entityType = (MainEntityType)billList.getEntityType();
        String dimFldKey = entityType.getPermissionControlType().getDataDimensionField();
        // 数据辅助维度字段
        String dimAssistFidKey = entityType.getPermissionControlType().getDataAssistDimensionField();

        boolean isControlFuction = entityType.getPermissionControlType().isControlFunction();
        // Dimension permission applies when function control is on and the dimension field is
        // neither blank nor the text null.
        boolean isDim = isControlFuction && StringUtils.isNotBlank(dimFldKey) && !"null".equals(dimFldKey);

        // 不走维度权限，但有主业务组织字段的情况
        boolean isMainOrg = mainOrgProp != null && !isDim;
        String entityTypeId = getEntityTypeId();
        String appId = listShowParameter.getAppId();

        // 先把主业务组织过滤置空
        billList.setMainOrgQFilter(null);

        // Lookups never get a main-org filter: it is cleared above and left null.
        if (!listShowParameter.isLookUp()) {
            if (isDim || isMainOrg) {
                if (!listShowParameter.isIsolationOrg()) {
                    // 不隔离组织
                    // 如果控制组织如果没有被设置，则设置为查询所有支持业务组织的数据
                    if (this.getSelectedMainOrgIds().isEmpty() && isNotExistsOrNoLimit) {
                        billList.setMainOrgQFilter(null);
                    }
                } else {
                    // 隔离组织
                    // 关联查询的，一律不隔离
                    if (this.isLinkQuery()) {
                        billList.setMainOrgQFilter(null);
                        return;
                    }

                    // 取默认控制策略
                    DynamicObject defCtrlStrthy =
                        BaseDataServiceHelper.getDefaultCtrlStrtgy(billList.getEntityType().getName());
                    // A default control strategy for the entity also leaves the filter null.
                    if (defCtrlStrthy != null) {
                        billList.setMainOrgQFilter(null);
                        return;
                    }

                    // MainOrgFilterUtil picks the org filter from the dimension setup and the
                    // current selection. New org ids it returns replace the cached selection, and
                    // any ids returned go to the grid along with the filter.
                    MainOrgFilterResult mainOrgFilterResult =
                        MainOrgFilterUtil.getMainOrgQFilter(entityType, mainOrgProp, dimFldKey, dimAssistFidKey,
                                isDim, entityTypeId, appId, isNotExistsOrNoLimit, getSelectedMainOrgIds(), dimAssistControlFilter);
                    if (mainOrgFilterResult.isNewMainOrgIds()) {
                        setSelectedMainOrgIds(mainOrgFilterResult.getMainOrgIds());
                    }

                    if (mainOrgFilterResult.getMainOrgIds() != null) {
                        billList.setSelectedMainOrgIds(mainOrgFilterResult.getMainOrgIds());
                    }

                    billList.setMainOrgQFilter(mainOrgFilterResult.getMainOrgFilter());
                }
            }
        }
    }

    private QFilter getSpecialDataPermQFilter() {
        String entityNumber = this.getListModel().getDataEntityType().getName();
        String bizAppId = getFormShowParameter().getCheckRightAppId();
        ITimeService timeService = getService(ITimeService.class);
        IUserService userService = getService(IUserService.class);
        // View-permission filter for the entity under the check-right app id, which is passed as
        // is, even when blank, with the view's time and user services.
        return PermissionFilterUtil.getSpecialDataPermissionFilter(bizAppId, entityNumber, "view",
                timeService, userService);
    }

    private List getDataPermQFilters() {
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        long userId = Long.parseLong(RequestContext.get().getUserId());
        String entityNumber = this.getListModel().getDataEntityType().getName();
        String bizAppId = getFormShowParameter().getCheckRightAppId();
        ListShowParameter listShowParameter = (ListShowParameter)this.getFormShowParameter();
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("isLookUp", isLookup());
        customParams.put("UseOrgId", listShowParameter.getUseOrgId());
        // Custom params are added last, so they overwrite isLookUp and UseOrgId when they carry
        // those keys. The result is wrapped in a one-element immutable list.
        customParams.putAll(getFormShowParameter().getCustomParams());
        return Collections
            .singletonList(permissionService.getDataPermWithOrg(userId, bizAppId, entityNumber, customParams));
    }

    private FieldControlRules getFieldControlRules() {
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        long userId = Long.parseLong(RequestContext.get().getUserId());
        String entityNumber = this.getListModel().getDataEntityType().getName();
        String bizAppId = ShowFormHelper.getBizAppId(this.getFormShowParameter());
        String checkRightAppId = getFormShowParameter().getCheckRightAppId();
        // A non-blank check-right app id replaces the business app id as given, without the
        // app-info lookup done in getCheckRightAppId.
        if (StringUtils.isNotBlank(checkRightAppId)) {
            bizAppId = checkRightAppId;
        }

        return permissionService.getFieldControlRules(userId, bizAppId, entityNumber);
    }
}
