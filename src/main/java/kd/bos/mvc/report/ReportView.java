/*
 * Drives a report page: it finds its tree, left list, right list and filter controls by key and
 * caches them, runs queries through plugin events into ReportQueryManager, and then lets the lists
 * load their data. Query parameters are stored in the shared report cache under the page id, and
 * getQueryParam reads them back from there. Page-cache flags ("isReportSearching",
 * "isReportExporting", "SecondaryConfirmation", "DirectExportExcel") coordinate overlapping
 * queries and exports. When a conflict is found, the user is asked to confirm, and confirmCallBack
 * clears the flags and calls fireQuery or exportExcel again. Listeners are added during
 * fireInitialize, and field permissions and page sizes are applied in updateView.
 */
package kd.bos.mvc.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.export.IExportExcelOperate;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.limiter.impl.ConcurrencyLimiter;
import kd.bos.limiter.scene.ConcurrentScene;
import kd.bos.limiter.scene.ConcurrentSceneManager;
import kd.bos.list.ControlContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.export.ExportProgress;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.IFormController;
import kd.bos.mvc.report.click.ReportTreeNodeClick;
import kd.bos.mvc.report.export.ReportExportManager;
import kd.bos.mvc.report.export.ReportExportUtil;
import kd.bos.mvc.report.listener.ReportListenerManager;
import kd.bos.mvc.report.operation.IReportOperation;
import kd.bos.mvc.report.operation.ReportOperationFactory;
import kd.bos.mvc.report.permission.ReportFieldPermission;
import kd.bos.mvc.report.query.ReportQueryManager;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.IReportView;
import kd.bos.report.ReportCommonUtils;
import kd.bos.report.ReportForm;
import kd.bos.report.ReportList;
import kd.bos.report.ReportSelectedRow;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.ReportTree;
import kd.bos.report.events.QueryEvent;
import kd.bos.report.filter.ReportColumnEnumFilter;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.flex.FlexColumnSplitService;
import kd.bos.report.plugin.ReportViewPluginProxy;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.utils.DbTypeConverter;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * Registers itself as the tree-node, row-click and confirm listener, so confirmations raised with
 * ConfirmCallBackListener(…, this) return to confirmCallBack on this view.
 */
@SdkPublic
@KSObject
public class ReportView extends FormView implements IReportView, IExportExcelOperate, TreeNodeClickListener,
    RowClickEventListener, IConfirmCallBack {

	private final static Log log = LogFactory.getLog("ReportView");

	/**
	 * Only stores the flag for hasQueryParam; the query flow in this class never reads it.
	 */
	public void setHasQueryParam(boolean hasQueryParam) {
        this.hasQueryParam = hasQueryParam;
    }

    public boolean hasQueryParam() {
        return hasQueryParam;
    }

	/**
	 * When true, isAsynQuery returns false whatever the report form says, so fireQuery takes the
	 * synchronous path and resets "isReportSearching" in its finally block.
	 */
	private boolean isjoinQuery = false;

	/**
	 * The control fields here start null and are filled by their getters on first use; while a
	 * control is absent, each call looks it up again.
	 */
	private ReportTree reportTree;

	private ReportList reportLeftList;

	private ReportList reportList;
	
	private ReportForm reportForm;

	private ReportFilter custFilterCont;

	private FilterContainer commFilterCont;

	/**
	 * Loaded lazily from the report cache by page id; setQueryParam replaces it, for example with
	 * a parameter restored after a confirmation.
	 */
	private ReportQueryParam queryParam;
	
	private IReportCache reportCache;
	
	private boolean hasQueryParam;

    /**
     * Built once by getControlFilters from cached filter values; stays null while nothing is
     * cached.
     */
    protected ControlFilters controlFilters;

	/**
	 * 导出excel的导出进度
	 */
	private ExportProgress exportProgress;

	/**
	 * 界面插件创建完成之后调用，可在此增加事件监听。
	 */
	@Override
	protected void fireInitialize() {
		// The base initialisation runs first, so the plugins exist before the report listeners are
		// attached.
		super.fireInitialize();
		addListener();
	}

	@Override
	protected void initiService() {
		super.initiService();
		// Adds the flex column split service on top of the services the base form registers.
		addService(FlexColumnSplitService.class, new FlexColumnSplitService());
	}

	/**
	 * 界面控件创建完成之后调用，可用来设置界面控件配置信息。
	 */
	@Override
	@KSMethod
	public void updateView() {
		super.updateView();
		// Field permissions are applied before user page sizes are loaded; if "reportlistap" is
		// not a ReportList, the default image panel is hidden.
		initFieldsWithPermission();
		loadUserConfig(this.getRootControl().getItems());
		if (!(getControl("reportlistap") instanceof ReportList)) {
			this.setVisible(false, "defaultimagepanelap");
		}
	}

    /**
     * 根据权限控制报表字段
     **/
	private void initFieldsWithPermission() {
		new ReportFieldPermission(this).setFieldsControlWithPerm();
	}

	@Override
	public List<Control> getControls() {
		// Combines the cached controls with the root's direct items; duplicates between the two
		// sources are not removed.
		List<Control> allControls = new ArrayList<>();

		if (cacheControls != null && (!cacheControls.isEmpty())) {
			allControls.addAll(cacheControls.values());
		}

		FormRoot root = this.getRootControl();
		List<Control> rootControls = root.getItems();
		if (rootControls != null) {
			allControls.addAll(rootControls);
		}

		return allControls;
	}

	public void setVisible(String policy, Boolean value, String... ctlKeys) {
		List<String> list = new ArrayList<>();
		for (String ctlKey : ctlKeys) {
			Control ctl = this.getControl(ctlKey);
			// A field whose property belongs to an entry is switched through the field itself with
			// an empty policy; every other key goes into one client "setVisible" action.
			if (ctl instanceof FieldEdit) {
				if (((FieldEdit) ctl).getProperty().getParent() instanceof EntryType) {
					((FieldEdit) ctl).setVisible("", value);
				} else {
					list.add(ctlKey);
				}

				ctl.getView().getRootControl();
			} else {
				list.add(ctlKey);
			}
		}

		Map<String, Object> visableMap = new HashMap<>();
		visableMap.put("policy", policy);
		visableMap.put("visible", value);
		visableMap.put("keys", list.toArray());
		getClientProxy().addAction("setVisible", visableMap);
	}

	/**
	 * All keys go to the client in a single action, with no per-control handling.
	 */
	public void setEnable(String policy, Boolean value, String... ctlKeys) {
		Map<String, Object> enableMap = new HashMap<String, Object>();
		enableMap.put("policy", policy);
		enableMap.put("enable", value);
		enableMap.put("keys", ctlKeys);
		getClientProxy().addAction("setEnable", enableMap);
	}

	/**
	 * 刷新报表。
	 */
	@Override
	@KSMethod
	public void refresh() {
		// Goes through fireQuery, so the plugin verification and the concurrent-task checks still
		// apply.
		this.fireQuery();
	}

	/**
	 * 获取查询进度
	 */
	
	public int getProgress() {
		// Progress is kept per page id in the shared report cache.
		return this.getReportCache().getProgress(this.getPageId());
	}

	/**
	 * 树节点点击事件
	 * 
	 * @param evt
	 *            树节点事件参数
	 */
	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		ReportTreeNodeClick.treeNodeClick(evt, this);
	}

	/**
	 * 左侧列表行点击，根据列表行序号和点击的列表控件编号查询右侧列表的数据
	 * 
	 * @param evt
	 *            事件参数
	 */
	@Override
	public void entryRowClick(RowClickEvent evt) {
		// Row -1 is ignored. Any other row is shifted down by one before the right list is
		// queried, so clicked row 3 becomes index 2.
		if (evt.getRow() == -1) {
			return;
		}
		queryRightList(((ReportList) evt.getSource()).getKey(), evt.getRow() - 1);
	}

	/**
	 * 双击行，不做处理
	 */
	@Override
	public void entryRowDoubleClick(RowClickEvent evt) {
	}

	/**
	 * 获取是否异步查询
	 * 
	 * @return true 异步查询 falase 同步查询
	 */
	@Override
	public boolean isAsynQuery() {
		// Example: the form is asynchronous and setjoinQuery(true) was called, so this returns
		// false and the query runs synchronously.
		return this.getReportForm().isAsynQuery() && !this.isjoinQuery;
	}

	/**
	 * 设置异步，同步查询状态
	 * 
	 * @param isjoinQuery
	 *            true 同步查询 false 按报表配置查询
	 */
	protected void setjoinQuery(boolean isjoinQuery) {
		this.isjoinQuery = isjoinQuery;
	}

	@Override
	public ReportQueryParam getQueryParam() {
		// If the cache holds nothing, the field stays null and the cache is asked again on the
		// next call.
		if (queryParam == null) {
			queryParam = this.getReportCache().getReportQueryParam(this.getPageId());
		}
		return queryParam;
	}

	/**
	 * 导出Excel。
	 */
	@Override
	public void exportExcel() {
		// Exporting is refused while a query or another export is running, unless a confirmation
		// has just set "SecondaryConfirmation".
		if (isHasOtherTaskWithExport()) {
			return;
		}
		
		ReportList list = this.getReportList();
		if (list == null) {
			return;
		}
		ReportExportManager.export(this);
		// Clears the direct-export marker, so a later query again stores its parameter under the
		// plain page id.
		getPageCache().remove("DirectExportExcel");
	}

	/**
	 * 导出Excel，并返回文件路径 作废，请使用ReportExportManager.export(this)。
	 *
	 * @return 文件路径
	 * @deprecated use ReportExportManager.export(this) instead
	 */
	@ScriptDeprecated
	public String exportExcelReturnUrl() {
		// Uses the same guards as exportExcel but returns the path; it leaves "DirectExportExcel"
		// in place.
		if (isHasOtherTaskWithExport()) {
			return null;
		}
		
		ReportList list = this.getReportList();
		if (list == null) {
			return null;
		}
		return ReportExportManager.exportExcel(this);
	}

	/**
	 * 获取界面操作栏的API。
	 *
	 * @return FormOperate对象，操作栏API
	 */
	@Override
	public FormOperate getFormOperate() {
		return this.formOperate;
	}

	public String exportPdf(PaperSetting info) {
		String result = "";
		ReportList list = getReportList();
		if (list != null) {
			// Reads the current user's saved setting for this form as a JSON map and passes the
			// entry keyed by the list's key as the column setting. If no setting is saved, an
			// empty map is used; if the key is missing, that entry is null.
			String setting = UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(), this.getFormShowParameter().getSettingKey());
			Map<String, Object> columnSetting = new HashMap<>();
			if(StringUtils.isNotBlank(setting)) {
				Map<String, Object> settingMap = (Map<String, Object>) SerializationUtils.fromJsonString(setting, Map.class);
				columnSetting = (Map<String, Object>)settingMap.get(list.getKey());
			}
			result = list.exportPdf(info, columnSetting);
		}
		return result;
	}

	/**
	 * 获取列表的gridinfo信息包含cw列冻结信息
	 */
	public void requestGridInfo() {
		// Asks the client grid to report the listed info types. It reads the reportList field
		// directly, so getReportList must already have filled it.
		IClientViewProxy proxy =this.getService(IClientViewProxy.class);
		Map<String, Object> map = new HashMap<>();
		map.put("types", new String[] { "cw", "cv", "ca", "cs", "cwg"});
		proxy.invokeControlMethod(reportList.getKey(), "getGridInfo", new Object[] { map });
	}

	/**
	 * 父界面查询按钮，缓存查询数据后调用 更新报表
	 */
	public void showData() {
		// Progress is reset to 0 before any control reloads.
		this.getReportCache().setProgress(this.getPageId(),0);
		// A tree takes priority: it reloads, and its focused node id is turned into an entity (or
		// left as the id) to drive the right list.
		if(this.getReportTree() != null) {
			reportTree.showData();
			  String nodeId = this.reportTree.getTreeState().getFocusNodeId();
	          Object selectedObj = getSelectedObj(nodeId);
	          queryReportList(selectedObj);
			  return;
		} 
		// Without a tree, a left list selects its first row by default and the right list is
		// queried for index 0.
		if(this.getLeftList() != null) {
			ReportList leftList = this.getLeftList();
			leftList.setDefaultSelectRow(true);
			leftList.initGrid();
			queryRightList(leftList.getKey(),0);
			return;
		}
		// With only a right list, reinitialising its grid is enough.
		if(this.getReportList() != null) {
			this.reportList.initGrid();
			return;
		}
	}

	public void setQueryParam(ReportQueryParam queryParam){
        this.queryParam = queryParam;
    }

	/**
	 * 报表查询入口 <br/>
	 */
	public void fireQuery() {
		// 清空的报表的缓存
		ReportList reportList = this.getReportList();
		// Clears the enum filter caches and the entry state, so filter items and paging from the
		// previous result do not carry over.
		if(reportList != null) {
			ReportColumnEnumFilter columnEnumFilter = new ReportColumnEnumFilter(reportList);
			columnEnumFilter.clearEnumFilterItemFullCache();
			columnEnumFilter.clearLoadCache();
			reportList.clearEntryState();
		}
		
		// Drops the last virtual-data window, so the grid fetches from scratch.
		this.getPageCache().remove("lastGetVirtualDataStartIndex");
		this.getPageCache().remove("lastGetVirtualDataLength");
		// Clears the stored error first, because the concurrency checks treat a running flag as
		// meaningful only while no error message is stored.
		this.getReportCache().clearExceptionMsg(this.getPageId());

		ReportQueryParam param = this.getQueryParam();
		// Plugins can cancel here; in that case no query runs, but messages and list metadata
		// below are still sent.
		if (verifyScheme(param)) {
			if (isHasOtherTaskWithQuery()) {
				return;
			}
			
			// The flag is set before querying, so a second fireQuery during the run sees the task
			// as in progress.
			this.getPageCache().put("isReportSearching", "true");
			initialVisible();

			try {
				this.query(param);
			} finally {
				// For asynchronous queries the flag is left "true" here.
				if (!isAsynQuery()) {//同步查询
					this.getPageCache().put("isReportSearching", "false");
				}
			}
		}
		ReportCommonUtils.showQueryMessage(this,this.getReportCache());
		
		// Only values that differ from the defaults are sent. Example: a list with the row count
		// shown, no "select all", no async total and a blank total type leaves the map empty, so
		// no metadata update is sent.
		Map<String, Object> ctl;
		if (reportList != null) {
			ctl = new HashMap<String, Object>(3);
			if (reportList.isSelectedAll()) {
				ctl.put("selallrow", reportList.isSelectedAll());
			}

			if (!reportList.isShowCount()) {
				ctl.put("showRowCount", reportList.isShowCount());
			}

			if (reportList.isAsyncTotal()) {
				ctl.put("asyncTotal", reportList.isAsyncTotal());
			}

			if (StringUtils.isNotBlank(reportList.getTotalType())) {
				ctl.put("totalType", reportList.getTotalType());
			}

			if (!CollectionUtils.isEmpty(ctl)) {
				this.updateControlMetadata(reportList.getKey(), ctl);
			}

			// 单据数据权限校验缓存
			cacheVerifyDimensionValue();
		}
	}

	private void initialVisible() {
		// In export-without-query mode the panels keep their current state.
		String directExportExcel = getPageCache().get("DirectExportExcel");
		if (StringUtils.equals(directExportExcel, "exportExcelNoQuery")) {
			// 直接点导出，不执行查询，不展开自定条件
			return;
		}
	
		// 隐藏自定过滤面板
		ReportFilter custCont = this.getCustomFilterContainer();
		if (custCont != null) {
			IClientViewProxy imp = this.getService(IClientViewProxy.class);
			imp.preInvokeControlMethod(custCont.getKey(), "setCollapse", new Object[]{true});
		}

		// Only these three direct children of the report form are made visible. The default image
		// panel is hidden afterwards.
		Set<String> ctrKey = new HashSet<String>();
		for (Control control : this.getReportForm().getItems()) {
			if ("toolbarap".equals(control.getKey())||"splitcontainerap".equals(control.getKey())
					||"reportlistap".equals(control.getKey())) {
				ctrKey.add(control.getKey());
			}
		}
		if (!ctrKey.isEmpty()) {
			this.setVisible(true, ctrKey.toArray(new String[0]));
		}
		this.setVisible(false, "defaultimagepanelap");
	}

	/**
	 * 正式查询方法<br>
	 * 触发查询前后的插件事件，缓存本次查询参数并执行查询
	 */
	private void query(ReportQueryParam queryParam) {
		ReportViewPluginProxy viewPluginProxy = this.getReportViewPluginProxy();

		// The before-query event runs before the language is set, so the language set on the next
		// line overrides any language a plugin put on the parameter.
		viewPluginProxy.fireBeforeQuery(queryParam);
		
		queryParam.setMulLang(RequestContext.get().getLang());

		/* 缓存本次查询的相关配置信息 */
		String pageId = this.getPageId();
		// Any direct-export marker other than "exportreport" stores the parameter under a suffixed
		// key. For example, page "p1" becomes "p1_noQueryExport", so the parameter under "p1" that
		// getQueryParam and queryReportList read is left untouched.
		String directExportExcel = getPageCache().get("DirectExportExcel");
		if (StringUtils.isNotEmpty(directExportExcel) && !StringUtils.equals(directExportExcel, "exportreport")) {
			pageId = pageId + "_noQueryExport";
		}

		this.getReportCache().setReportQueryParam(pageId, queryParam);
		new ReportQueryManager(this, queryParam).query();

		// The after-query event fires only if ReportQueryManager returns without throwing.
		viewPluginProxy.fireAfterQuery(queryParam);

	}

	/**
	 * 添加事件监听
	 */
	private void addListener() {
		new ReportListenerManager(this).addReportListener();
	}

	private FilterContainer initFilterContainer() {
		if (this.commFilterCont == null) {
			this.commFilterCont = (FilterContainer)this.getControl("filtercontainerap");
		}

		if (this.commFilterCont != null) {
			final ControlContext context = new ControlContext();
			final ReportShowParameter reportShowParameter = (ReportShowParameter) this.getFormShowParameter();
			// Filter columns that lack a field or field property get one added. If there is still
			// no filter field, a KDBizException is raised, with one message for common-filter
			// columns and another for scheme columns.
			context.addFilterColumnInitListener((final FilterColumn filterColumn) -> {
				if (filterColumn.getFilterField() == null || filterColumn.getFilterField().getFieldProp() == null) {
					filterColumn.addProp();
					FilterField filterField = filterColumn.getFilterField();
					if (filterField == null) {
						if (filterColumn instanceof CommonFilterColumn) {
							throw new KDBizException(String.format(ResManager.loadKDString("常用条件字段【%s】，过滤字段名设置错误，请联系管理员。", "ReportView_8", "bos-form-mvc"), filterColumn.getCaption().toString()));
						}
						else {
							throw new KDBizException(String.format(ResManager.loadKDString("方案查询字段【%s】，过滤字段名设置错误，请联系管理员。", "ReportView_9", "bos-form-mvc"), filterColumn.getCaption().toString()));
						}
					}
				}
			});
			// The cast assumes the page was opened with a ReportShowParameter.
			context.setIsolationOrg(reportShowParameter.isIsolationOrg());
			this.commFilterCont.setContext(context);
		}

		return this.commFilterCont;
	}

	/**
	 * 获取常用过滤容器控件
	 * 
	 * @return 过滤容器控件
	 */
	public FilterContainer getFilterContainer() {
		// Initialisation runs only while the field is null; once the container is found, the
		// context is installed once.
		if (this.commFilterCont == null) {
			this.commFilterCont = this.initFilterContainer();
		}
		return commFilterCont;
	}

	/**
	 * 获取单据的自定义条件控件
	 * 
	 * @return 自定义条件控件
	 */
	public ReportFilter getCustomFilterContainer() {
		if (this.custFilterCont == null) {
			this.custFilterCont = (ReportFilter) this.getControl("reportfilterap");
		}
		return custFilterCont;
	}

	/**
	 * 返回报表视图的控制器服务。
	 *
	 * @return ReportController对象，报表界面控制器的API
	 */
	protected ReportController getReportController() {
		// The cast relies on createFormController below having supplied a ReportController.
		return (ReportController) (this.getService(IFormController.class));
	}

	/**
	 * 创建报表视图的控制器实例。
	 *
	 * @return ReportController对象，报表界面控制器的API
	 */
	@Override
	protected FormController createFormController() {
		return new ReportController(this);
	}

	/**
	 * 触发插件的查询校验事件，插件取消时不执行查询
	 */
	private boolean verifyScheme(ReportQueryParam repotParam) {
		ReportViewPluginProxy pluginProxy = this.getReportViewPluginProxy();
		QueryEvent queryEvt = new QueryEvent();
		queryEvt.setQueryParam(repotParam);
		pluginProxy.fireVerifyQuery(queryEvt);
		// A cancelled QueryEvent makes fireQuery skip the query entirely.
		if (queryEvt.isCancel()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 创建报表视图插件代理。
	 * @return ReportViewPluginProxy对象，报表视图插件代理的API
	 */
	@Override
	protected FormViewPluginProxy createPluginProxy() {
		return new ReportViewPluginProxy();
	}

	

	/**
	 * 获取左侧树状对象
	 * 
	 * @return ReportTree 左侧树状对象
	 */
	public ReportTree getReportTree() {
		if (this.reportTree == null) {
			this.reportTree = (ReportTree) this.getControl("reporttreeap");
		}

		return reportTree;
	}
	
	/**
	 * The cache instance is taken from ReportCacheManager once and kept for the life of this view.
	 */
	public IReportCache getReportCache(){
	    if(this.reportCache==null){
	        this.reportCache = ReportCacheManager.getInstance().getCache();
	    }
	    return this.reportCache;
	    
	}

	/**
	 * 获取左侧报表对象
	 *
	 * @return ReportList 报表对象
	 */
	public ReportList getLeftList() {
		if (this.reportLeftList == null) {
			this.reportLeftList = (ReportList) this.getControl("reportllistap");
		}

		return reportLeftList;
	}

	/**
	 * 获取右侧报表对象
	 *
	 * @return ReportList 右侧报表对象
	 */
	public ReportList getReportList() {
		if (this.reportList == null) {
			this.reportList = (ReportList) this.getControl("reportlistap");
		}
		return reportList;
	}

	/**
	 * 获取报表视图的根容器对象。
	 *
	 * @return ReportForm对象，报表视图的根容器对象
	 */
	protected synchronized ReportForm getReportForm() {
		// Synchronized, so concurrent first calls agree on a single cached root.
		if (this.reportForm == null) {
			this.reportForm = (ReportForm) this.getRootControl();
		}
		return this.reportForm;
	}

	/**
	 * 查找右侧的列表数据。
	 * <p>
	 * 用于左侧的报表查询或查询表单完成后调用此方法查询右侧的列表数据。
	 *
	 * @param ctrlId
	 *            String，左侧列表控件Id
	 * @param rowIndex
	 *            int，行索引
	 */
	public void queryRightList(String ctrlId, int rowIndex) {
		// Does nothing when the page has no right list.
		if (this.getReportList() != null) {
			ReportSelectedRow selectedRow = new ReportSelectedRow();
			selectedRow.setCtrlId(ctrlId);
			selectedRow.setRowIndex(rowIndex);
			queryReportList(selectedRow);
		}
	}

	/**
	 * 报表释放线程资源的回调
	 */
	@Override
	protected void release() {
		// Closes the right list, left list and tree in that order. An exception is logged at info,
		// and any closes after the failing one are skipped.
		super.release();
		try {
			if (getReportList() != null) {
				reportList.close();
			}
			ReportList leftList = getLeftList();
			if (leftList != null) {
				leftList.close();
			}
			if (getReportTree() != null) {
				reportTree.close();
			}
		} catch (Exception ex) {
			log.info(ex.getMessage(), ex);
		}
	}

	/**
	 * 查询右侧报表数据。
	 * <p>
	 * 每次右侧报表数据加载调用此方法。
	 * 
	 * @param selectedObj
	 *            选中行对象
	 */
	private void queryReportList(final Object selectedObj) {
		if (this.getReportList() != null) {
			// Reads the parameter from the report cache by page id rather than from the in-memory
			// field.
			reportList.submitTask(this.getReportCache().getReportQueryParam(this.getPageId()),
				selectedObj);
		}
	}

	/**
	 * 获取报表的插件代理。
	 *
	 * @return ReportViewPluginProxy对象，报表视图插件代理的API
	 */
	public ReportViewPluginProxy getReportViewPluginProxy() {
		return (ReportViewPluginProxy) this.getService(FormViewPluginProxy.class);
	}

	@Override
	public OperationResult invokeOperation(final String operationKey) {
		// Marking "exportreport" keeps the query's parameter under the plain page id and leaves
		// the concurrency checks active.
		if (StringUtils.equals("exportreport", operationKey)) {
			getPageCache().put("DirectExportExcel", "exportreport");
		}
		String operationType = null;
		FormOperate operate = this.getOperation(operationKey);
		if (operate != null && StringUtils.isNotBlank(operate.getType())) {
			operationType = operate.getType();
		}
		// The factory picks an operation from the key and the configured type. If that operation
		// returns an OperateOption, the option is passed to the base invocation.
		IReportOperation reportOperation = ReportOperationFactory.getReportOperation(operationKey, operationType);
		reportOperation.setReportView(this);
		OperateOption operationOption =reportOperation.invokeOperation(operationKey);
		if(operationOption == null){
			return super.invokeOperation(operationKey);
		}
		else{
			return super.invokeOperation(operationKey,operationOption);
		}
	}

    public ControlFilters getControlFilters(){
        // Looks the container up directly instead of using commFilterCont. Filters are built only
        // when cached values exist.
        FilterContainer filterContainer = (FilterContainer)this.getControl("filtercontainerap");
        if(filterContainer != null && controlFilters == null){
            FilterContainerFilterValues cachedFilterValues = filterContainer.getCachedFilterValues();
            if(!cachedFilterValues.isEmpty()){
                controlFilters = new ControlFilters(cachedFilterValues.getFastFilterValues(),cachedFilterValues.getOtherFilterValues());
            }
        }
        return controlFilters;
    }

	/**
	 * 是否大数据集
	 */
	public boolean isLargeData() {
		return getReportCache().isLargeData(this.getPageId());
	}

	/*
	 * 设置导出百分比
	 */
	public void setProgress(final int percent) {
		// An attached ExportProgress gets the total record count and the rows done at that percent.
		// Otherwise the percent is written to the page cache and saved at once, so it can be read
		// while the work is still running.
		if (exportProgress != null) {
			exportProgress.feedbackProgress(getReportList().getTotalRecords(), getReportList().getTotalRecords() * percent / 100);
		} else {
			this.getPageCache().put("bos_report_progress", String.valueOf(percent));
			this.getPageCache().saveChanges();
		}
	}

	public void setExportProgress(final ExportProgress progress) {
		this.exportProgress = progress;
	}

	private boolean isHasOtherTaskWithQuery() {
		try {
			// In export-only mode this check is skipped and the query is allowed.
			String directExportExcel = getPageCache().get("DirectExportExcel");
			if (StringUtils.isNotEmpty(directExportExcel) && !StringUtils.equals(directExportExcel, "exportreport")) {
				// 导出不执行查询
				return false;
			}
			
			// A confirmation sets this flag, which lets exactly one query through; the flag is
			// removed when read.
			if (StringUtils.equals("true", this.getPageCache().get("SecondaryConfirmation"))) {
				this.getPageCache().remove("SecondaryConfirmation");
				return false;
			}

			// A running query counts only while no error message is stored, so a failed query does
			// not block the next one.
			String msg = this.getReportCache().getExcptionMsg(this.getPageId());
			boolean hasOtherQuery = StringUtils.isBlank(msg) 
					&& "true".equals(this.getPageCache().get("isReportSearching"));

			ReportList reportList = this.getReportList();
			// When the query limit is on, a concurrency lock held by this user also counts as a
			// running query.
			if (!hasOtherQuery && reportList != null && isQueryLimit()) {
				String sceneCode = reportList.getLimitSceneCode(ReportList.LimitType.QUERY_LIMIT, getEntityId());
				hasOtherQuery = isLockingUser(sceneCode);
			}

			// The pending parameter is serialized into the page cache under a random key, and the
			// key is passed as the custom value, so confirmCallBack can restore that parameter.
			if(hasOtherQuery){
				String queryParamKey = "";
				if (queryParam != null) {
					queryParamKey = UUID.randomUUID().toString();
					this.getPageCache().putBigObject(queryParamKey, toSerializedString(queryParam));
				}
				showConfirm(
						ResManager.loadKDString("该报表中您已有一条查询任务在进行，确定需要结束该任务并重新开始吗？","ReportView_11", "bos-form-mvc", new Object[0]),
						null, MessageBoxOptions.YesNo,
						null, new ConfirmCallBackListener("ReportSearchCallBack", this), null,
						queryParamKey);
				
				return true;
			}

			// Checked only after the query conflict; a running export also asks for confirmation,
			// but through a different callback id.
			hasOtherQuery = (StringUtils.isBlank(msg) 
					&& "true".equals(this.getPageCache().get("isReportExporting")));

			if (hasOtherQuery) {
				String  queryParamKey= "";
				if (queryParam != null) {
					queryParamKey = UUID.randomUUID().toString();
					this.getPageCache().putBigObject(queryParamKey, toSerializedString(queryParam));		
				}				
				showConfirm(
						ResManager.loadKDString("已有正在进行的导出任务，开始查询会终止正在进行的导出任务，确认开始？", "ReportView_5","bos-form-mvc", new Object[0]),
						null, MessageBoxOptions.YesNo,
						null, new ConfirmCallBackListener("ReportExportCallBack", this), null,
						queryParamKey);
				return true;
			}
		}catch (Exception e) {
			// Errors are logged and the method returns false, so the query goes ahead.
			log.warn("hasOtherTaskWithQuery error",e);
		}
		return false;
	}

	/**
	 * Unlike the query check, a running query or export only produces an error notification here,
	 * with no confirmation. The lock check runs only when a list exists and the export limit is
	 * on.
	 */
	private boolean isHasOtherTaskWithExport() {
		try {
			if (StringUtils.equals("true", this.getPageCache().get("SecondaryConfirmation"))) {
				this.getPageCache().remove("SecondaryConfirmation");
				return false;
			}
			String msg = this.getReportCache().getExcptionMsg(this.getPageId());
			if (StringUtils.isBlank(msg)) {
				if ("true".equals(this.getPageCache().get("isReportSearching"))) {
					this.showErrorNotification(
							ResManager.loadKDString("已有正在进行的查询任务，请等待查询完成后再进行导出。","ReportView_6", "bos-form-mvc",
									new Object[0]));
					
					return true;
				}
				
				if ("true".equals(this.getPageCache().get("isReportExporting"))) {
					this.showErrorNotification(
							ResManager.loadKDString("已有正在进行的导出任务，请等待导出完成后再进行新的导出。","ReportView_7", "bos-form-mvc",
									new Object[0]));
					return true;
				}
			}
			
			ReportList reportList = this.getReportList();
			if (reportList == null || !isExportLimit()) {
				return false;
			}
			
			String sceneCode = reportList.getLimitSceneCode(ReportList.LimitType.EXPORT_LIMIT, getEntityId());
			boolean isLockingUser = isLockingUser(sceneCode);
			if(isLockingUser){
				// Only a concurrency lock held by this user leads to a confirmation, which can
				// restart the export.
				this.showConfirm(ResManager.loadKDString("该报表中您已有一条导出任务在进行，确定需要结束该任务并重新开始吗？", "ReportView_12", "bos-form-mvc", new Object[0]), MessageBoxOptions.YesNo, new ConfirmCallBackListener("ReportReExportCallBack", this));
				return true;
			}
		} catch (Exception e) {
			log.warn("hasOtherTaskWithExport error",e);
		}
		return false;
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		// Any answer other than Yes, and any unknown callback id, does nothing.
		String callBackId = evt.getCallBackId();
		String  queryParamKey= evt.getCustomVaule();
		if ("ReportSearchCallBack".equals(callBackId) && evt.getResult() == MessageBoxResult.Yes) {
			// Clears the searching flag and sets the one-shot "SecondaryConfirmation", so the
			// re-run fireQuery passes the conflict check.
			ReportView currentView = (ReportView)evt.getSource(); 
			currentView.getPageCache().put("isReportSearching", "false");
			currentView.getPageCache().put("SecondaryConfirmation", "true");
			this.getReportCache().clearExceptionMsg(currentView.getPageId());
			// A blank key, or a failed decode, leaves the current parameter in place. The big
			// object is removed only after a successful restore.
			if(StringUtils.isNotBlank(queryParamKey)){
				String queryParamStr = currentView.getPageCache().getBigObject(queryParamKey);
				if(StringUtils.isNotBlank(queryParamStr)){
					Object object = fromSerializedString(queryParamStr);
					if (object instanceof ReportQueryParam) {
						currentView.setQueryParam((ReportQueryParam)object);
						currentView.getPageCache().removeBigObject(queryParamKey);
					}
				}
			}
			currentView.fireQuery();
		} else if ("ReportExportCallBack".equals(callBackId) && evt.getResult() == MessageBoxResult.Yes) {
			ReportView currentView = (ReportView)evt.getSource(); 
			// Sets "isStopExport" and ends the exporting state before a new query starts.
			currentView.getPageCache().put("isStopExport", "true");
			currentView.getPageCache().put("isReportExporting", "false");
			currentView.getPageCache().put("SecondaryConfirmation", "true");
			// Changes are saved explicitly before the query restarts.
			currentView.getPageCache().saveChanges();
			if(StringUtils.isNotBlank(queryParamKey)){
				String queryParamStr = currentView.getPageCache().getBigObject(queryParamKey);
				if(StringUtils.isNotBlank(queryParamStr)){
					Object object = fromSerializedString(queryParamStr);
					if (object instanceof ReportQueryParam) {
						currentView.setQueryParam((ReportQueryParam)object);
						currentView.getPageCache().removeBigObject(queryParamKey);
					}
				}
			}
			this.getReportCache().clearExceptionMsg(currentView.getPageId());
			currentView.fireQuery();
		} else if ("ReportReExportCallBack".equals(callBackId) && evt.getResult() == MessageBoxResult.Yes) {
			ReportView currentView = (ReportView)evt.getSource();
			// Clears the exporting flag and sets the one-shot confirmation, so the re-called
			// exportExcel passes its guard.
			currentView.getPageCache().put("isReportExporting", "false");
			currentView.getPageCache().put("SecondaryConfirmation", "true");
			currentView.getPageCache().saveChanges();
			this.getReportCache().clearExceptionMsg(currentView.getPageId());
			currentView.exportExcel();
		}
	}

	private void loadUserConfig(final List<Control> controls) {
		try {
			// If the model context already says user config was loaded, this returns without
			// changes.
			Object hasLoadUserConfig = this.getModel().getContextVariable("report_hasLoadUserConfig");
			if (hasLoadUserConfig instanceof Boolean && (Boolean) hasLoadUserConfig) {
				return;
			}

			for (Control control : controls) {
				if (control instanceof ReportList) {
					ReportList reportList = (ReportList) control;
					try (EntityTraceSpan span = EntityTracer.create("ReportView", "loadUserConfig")) {
						if (span.isRealtime()) {
							span.addLocaleTag("splitPage", reportList.isSplitPage());
						}
						// Only split-page lists have a page size to restore.
						if (!reportList.isSplitPage()) {
							continue;
						}
						// For entity "e1" and list "reportlistap", the key is
						// "e1_reportlistap__report_userconfig"; the double underscore comes from
						// the literal's leading underscore.
						final String key = String.format("%s_%s_%s", getEntityId(), reportList.getKey(), "_report_userconfig");
						String currUserSetting = this.getModel().getCurrUserSetting(key);
						int pageRow = reportList.getPageRow();
						if (currUserSetting != null) {
							@SuppressWarnings("unchecked")
							final Map<String, Object> setting = (Map<String, Object>) SerializationUtils
									.fromJsonString(currUserSetting, Map.class);
							if (!CollectionUtils.isEmpty(setting)) {
								final Object pageRowsObj = setting.get("pageRows");
								// Only a positive Integer "pageRows" replaces the list's
								// configured page size.
								if (pageRowsObj instanceof Integer && (Integer) pageRowsObj > 0) {
									pageRow = (int) pageRowsObj;
								}
							}
						}
						if (span.isRealtime()) {
							span.addLocaleTag("pageRowsObj", pageRow);
						}
						reportList.getEntryState().setPageRows(pageRow);
					}
				} else if (control instanceof Container) {
					// Recurses into containers, so lists nested at any depth are reached.
					loadUserConfig(((Container) control).getItems());
				}
			}
		} catch (Exception e) {
			// Any exception stops the whole walk, and lists not yet visited keep their defaults.
			log.warn("加载报表用户设置分页数异常", e);
		}
	}
	
	private boolean isLockingUser(String sceneCode) {
		ConcurrentScene scenes = ConcurrentSceneManager.getScene(sceneCode);
		// A lock counts only when the scene exists and is limited to one user.
		if (scenes == null || !scenes.isSingleUserLimit1()) {
			return false;
		}
		return ConcurrencyLimiter.isLockingUser(sceneCode, getEntityId());
	}
	
	private String toSerializedString(Object obj) {
		String result = "";
		// Java serialization encoded as Base64. On failure it returns "", which later makes
		// confirmCallBack skip the restore.
		try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
						) {
				objectOut.writeObject(obj);
				byte[] bytes = byteOut.toByteArray(); 
				result = Base64.getEncoder().encodeToString(bytes);
		} catch (Exception e) {
			log.warn("序列化报错",e);
		}
		return result;
	}
	
	private Object fromSerializedString(String s) {
		Object result = null;
		// Returns null on any failure; the caller's instanceof check then ignores the result.
		try( ByteArrayInputStream byteIn = new ByteArrayInputStream(Base64.getDecoder().decode(s))
				;ObjectInputStream objectIn = new ObjectInputStream(byteIn);
				){
				result = objectIn.readObject();
		} catch (Exception e) {
			log.warn("反序列化报错",e);
		}
		return result;
	}
	
	private Object getSelectedObj(String nodeId) {
		try(EntityTraceSpan span = EntityTracer.create("ReportView", "getSelectedObj")) {
			span.addTag("nodeId", nodeId);
			// The node id itself is returned whenever there is no tree, no base entity id, no
			// metadata, no loaded object, or an error.
			if (reportTree == null) {
				return nodeId;
			}
			if (reportTree == null || StringUtils.isEmpty(reportTree.getBaseEntityId())) {
				return nodeId;
			}
			span.addTag("baseEntityId", reportTree.getBaseEntityId());
			MainEntityType entityType = EntityMetadataCache.getDataEntityTypeById(reportTree.getBaseEntityId());
			if (entityType == null) {
				return nodeId;
			}
			int dbType = entityType.getPrimaryKey().getDbType();
			// The id is converted to the primary key's database type before loading, so a string
			// node id can match a numeric key.
			Object id = DbTypeConverter.safeConvert(dbType, nodeId);
			DynamicObject[] selectedObjs = BusinessDataServiceHelper.load(new Object[] { id }, entityType);
			if (selectedObjs != null && selectedObjs.length > 0) {
				return selectedObjs[0];
			}
		} catch (Exception e) {
			log.warn("getSelectedObj error",e);
		}

		return nodeId;
	}

	@ScriptDeprecated
	public boolean isQueryLimit() {
		return isLimit("bos_reportConcurrencyQueryLimit");
	}

	@ScriptDeprecated
	public boolean isExportLimit() {
		return isLimit("bos_reportConcurrencyExportLimit");
	}

	private boolean isLimit(String limitType) {
		if (this.getFormShowParameter() != null) {
			Object queryLimit = this.getFormShowParameter().getCustomParam(limitType);
			// Limits are on by default; only a custom parameter whose string form is "false" turns
			// one off. Example: Boolean.FALSE gives "false" and disables it; an absent parameter
			// keeps it enabled.
			if (queryLimit != null && StringUtils.equals("false", queryLimit.toString())) {
				return false;
			}
		}
		return true;
	}

	public Set<String> getCacheVerifyDimensionValue() {
		// Returns an empty set when nothing has been cached.
		String verifyDimObjIds = this.getPageCache().get("bos_perm_verifyDimObjIds");
		if (StringUtils.isNotEmpty(verifyDimObjIds)) {
			return (Set<String>) SerializationUtils.fromJsonString(verifyDimObjIds, Set.class);
		}
		return Collections.emptySet();
	}

	/**
	 * 缓存数据权限过滤的数据对象id
	 */
	private void cacheVerifyDimensionValue() {
		Set<String> dataDimensionValue = ReportExportUtil.getDataDimensionValue(this);
		// An empty result does not overwrite earlier cached ids, so the previous set stays in the
		// page cache.
		if (!CollectionUtils.isEmpty(dataDimensionValue)) {
			this.getPageCache().put("bos_perm_verifyDimObjIds", SerializationUtils.toJsonString(dataDimensionValue));
		}
	}
}
