/*
 * Holds the server-side view of one open form page. It wires a set of per-page services
 * (controller, data model, client proxy, binder, plugins and others) into the inherited service
 * map, then answers control lookups, runs operations, opens child forms and closes itself by
 * queuing actions on the client proxy. Those queued actions are collected and the page cache saved
 * in getActionResult, so most calls here only record commands that take effect when that method
 * runs. Page-to-page navigation goes through SessionManager, with the root page id linking a page
 * to its main view and sibling pages. Sub-tab counts, open flags and cached show parameters are
 * kept in page caches shared across requests.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.operate.interaction.KDAfterExecuteOperationException;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.AbstractFormView;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICtsyShowParameter;
import kd.bos.form.IFormDataBinder;
import kd.bos.form.IFormUpdateViewService;
import kd.bos.form.IFormUserConfig;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.IPrivacyService;
import kd.bos.form.OperateParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.flex.IFlexEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.IFormMutexService;
import kd.bos.form.operate.IFormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.CtsyListShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.cache.RootPageCache;
import kd.bos.mvc.cache.TempShowParamCache;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.report.ReportView;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.permission.api.PermissionService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.IBaseDataService;
import kd.bos.service.IFullTextIndexService;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;
import kd.bos.service.operation.trash.DataTrashViewService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataService;
import kd.bos.servicehelper.filter.FullTextIndexService;
import kd.bos.servicehelper.portal.PortalMainFormServiceHelper;
import kd.bos.servicehelper.pushMessage.PushServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.upload.UploadOption;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class FormView extends AbstractFormView {

    private static final Log log = LogFactory.getLog("FormView");
    private static final String SPAN_TYPE_NAME = "formview";
    private static final String SPAN_TYPE_OPERATE = "operate";
    private static final String OPERATE_SOURCENAME = "sourceName";
    private static final String OPERATE_SOURCEEVENT = "sourceEvent";

    /**
     * Key of the tab control that sub-pages open into when a main or app view contains one;
     * showForm and closeClientForm look it up with getControl.
     */
    private static final String SUB_MAIN_TAB = "_submaintab_";
    private static final String MAIN_VIEW_TAB = "tabap";

    private static final String BOS_FORM_MVC = "bos-form-mvc";
    /**
     * Page-cache key on the main view holding how many sub-tabs are open; showForm increments it
     * before opening a new tab and closeClientForm decrements it, both treating a missing entry as
     * 3.
     */
    private static final String SUBMAINTAB_COUNT = "_submaintab_count_";
	
	private static final String TABLAYOUT_TABPAGE_PREFIX = "TABLAYOUT_TABPAGE_";
	
	/**
	 * Page-cache flag written by getActionResult once a loadData request reaches result
	 * collection; later requests without it are logged as calls on a page that never finished
	 * opening.
	 */
	private static final String BOS_OPEN_DONE = "bos_open_done";
	
	/**
	 * Lazily filled by getRootControl; while null, the next call reloads the metadata and rebuilds
	 * the whole control index.
	 */
	private FormRoot formRoot;
	
	private static final String APP_IMAGE_URL = "appImageUrl";
	
	/**
	 * Per-view memo of views returned by getView, created on first use; getViewNoPlugin neither
	 * reads nor fills it.
	 */
	private Map<String, IFormView> mapFormViews;
	
	/**
	 * Merged into the parameter map of every operation run through invokeOperation, so values put
	 * here reach all later operations of this view.
	 */
	protected Map<String, Object> operateParameters = new HashMap<>();
	
	/**
	 * Last operation fetched by getOperation, reused while the requested key matches it ignoring
	 * case.
	 */
	protected FormOperate formOperate;
	//是否取消调用插件方法
	private boolean ignorePlugin = false;
    /**
     * When true, initiService skips the metadata expiry check, and refreshIfMeetExpireThreshold
     * does nothing.
     */
    private boolean releasing = false;
    /**
     * Set once this page has pushed a cache-expiry refresh to its child pages, so
     * refreshIfMeetExpireThreshold on this or a child page does not repeat the cascade; transient,
     * so it is not kept if the view is serialized.
     */
    private transient boolean isCacheExpireAftering = false;
    private boolean isDestoryFlag = false;
    private Set<String> rootPageChilds = null; //某一root下的所有子窗体标识，未来检测是否存在子窗体时使用

    private static final String PERM_IGNORE_CHECKAPP = "PERM_IGNORE_CHECKAPP";

    @KSMethod
	public String getFormId(){
		return this.getFormShowParameter().getFormId();
	}

	/**
	 * 缓存展示参数
	 */
	@Override
	@KSMethod
	public void cacheFormShowParameter() {
		// Stores the show parameter's string form under the key "FormShowParameter";
		// refreshIfMeetExpireThreshold calls this after changing the expire time so the new value
		// is what later requests read back.
		IPageCache cache = getService(IPageCache.class);
		cache.put(FormShowParameter.class.getSimpleName(), this.getFormShowParameter().toString());
	}
	
	@Override
	public void initialize(FormShowParameter formShowParameter) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "FormView.initialize")) {

			// The show parameter must be set before initiService, because the services created
			// there read the form id, entity id and app id from it.
			this.formShowParameter = formShowParameter;
			this.initiService();
		}
	}
	
	protected void initiService() {
		// Order matters: the data model must exist before addFinalListener, the plugin proxy must
		// be registered before fireInitialize and initPluginManager, and the client proxy reads
		// the page cache already held in the service map.
		addService(IFormController.class, createFormController());
		addService(IDataModel.class, createDataModel());
		IClientViewProxy clientViewProxy = new ClientViewProxy(this.getService(IPageCache.class), this);
		addService(IClientViewProxy.class, clientViewProxy);	
		addService(RuleContainer.class, new FormRuleContainer(this));
		addService(ITimeService.class,new TimeService());  
		addService(IUserService.class,new UserService() ); 
		addService(IFormMutexService.class, new FormMutexService(this));
		addService(IFormDataBinder.class, createFormDataBinder());
		addService(IBaseDataService.class, new BaseDataService());
		addService(IDefValueProvider.class, createFormDefValueProvider());
		// Plugins are created only when ignorePlugin is false, so setIgnorePlugin has to be called
		// before initialize to have any effect.
		this.initiPluginProxy();			
		addService(IFullTextIndexService.class , new FullTextIndexService());	
		addService(IFormUserConfig.class, new FormUserConfig(this));
		addService(IFormUpdateViewService.class, new FormUpdateViewService(this));
		addService(IPrivacyService.class, new PrivacyService(this));
		this.fireInitialize();
		this.initPluginManager();
		this.addFinalListener();
		
		// 检查元数据是否到达失效阀值，如果达到，则刷新元数据版本
        if (!releasing) {
            refreshIfMeetExpireThreshold();
        }
	}

    protected void refreshIfMeetExpireThreshold() {
        FormShowParameter showParameter = this.getFormShowParameter();
        // Runs only once per cascade: a null show parameter, a releasing view, an
        // already-refreshed page or a threshold not yet met all leave the caches untouched.
        if ((showParameter != null) && (!releasing) && (!isCacheExpireAftering) && (showParameter.isMeetExpireThreshold())) {
            // Stamps the current time as the new expire time, then extends the data model's and
            // page cache's lifetime by the configured timeout before re-caching the parameter.
            showParameter.setCacheExpireTime(System.currentTimeMillis());
            IDataModel model = this.getService(IDataModel.class);
            if (model instanceof FormDataModel) {
                ((FormDataModel) model).setCacheExpireAfter(true);
            }

            IPageCache pageCache = this.getService(IPageCache.class);
            pageCache.expireAfter(CacheKeyUtil.getPageCacheKeyTimeout());

            this.cacheFormShowParameter();

            // On a root page (page id equal to root id) the refresh fans out to every child page;
            // on a child page it is applied once to the root view, which then fans out to all its
            // children, and the flag stops a second child from repeating it.
            if (showParameter.getPageId().equals(showParameter.getRootPageId())) {
                setCacheExpireAftering(true);
                RootPageCache.refeshChildPageCacheExpire(showParameter.getPageId());
            } else if (StringUtils.isNotEmpty(showParameter.getRootPageId())) {
                IFormView rootview = SessionManager.getCurrent().getViewNoPlugin(showParameter.getRootPageId());
                if (rootview != null && !((FormView) rootview).isCacheExpireAftering) {
                    RootPageCache.viewCacheExpireAfter(rootview);
                    ((FormView) rootview).setCacheExpireAftering(true);
                    RootPageCache.refeshChildPageCacheExpire(showParameter.getRootPageId());
                }
            }
        }
    }
	
	private void addFinalListener(){
		// The same final listener instance type is registered both as a data model listener and as
		// a change listener, each call getting its own instance.
		IDataModel dataModel = this.getService(IDataModel.class);
		dataModel.addDataModelListener(new DataModelChangeFinalListener(this));
		dataModel.addDataModelChangeListener(new DataModelChangeFinalListener(this));
	}
	
	public String getServiceAppId(String pageId){
		// Reads another page's show parameter from the session; the page must already be known to
		// the session or the lookup yields nothing to read from.
		FormShowParameter showParameter = SessionManager.getCurrent().getFormShowParameter(pageId);
		return showParameter.getServiceAppId();
	}
	
	protected void fireInitialize() {
		getPluginProxy().fireInitialize();
	}
	
	@KSMethod
	public void activate(){	
		// Builds the client config for this page; if it carries a cancel entry,
		// isShowCancelMessage handles it and no activate action is queued.
		Map<String, Object> config = FormConfigFactory.createConfig(getFormShowParameter());
	    if(isShowCancelMessage(config)) return;

		getService(IClientViewProxy.class).addAction("activate", config);
	}
	
	protected void release() {
		// Releases every indexed control and the data model before firing the page-release event,
		// and clears the service map last because the plugin proxy is fetched from it.
		for( Map.Entry<String, Control> entry : cacheControls.entrySet() ) {
			Control ctl = entry.getValue();
			ctl.release();
		}
		((FormDataModel)getModel()).release();
		
		FormViewPluginProxy pluginProxy = getService(FormViewPluginProxy.class);
		pluginProxy.firePageRelease(new EventObject(this));
		services.clear();
	}
	
	protected void initiPluginProxy(){
		// The proxy is registered as a service even when plugins are skipped, so later
		// getPluginProxy calls still find it.
		FormViewPluginProxy pluginProxy = this.createPluginProxy();
		this.addService(FormViewPluginProxy.class, pluginProxy);
		if(!ignorePlugin){
			pluginProxy.registerPlugins( getFormShowParameter().createPlugin() );
		}	
		pluginProxy.setView(this);
	}
	
	protected void initPluginManager(){
	    FormViewPluginProxy pluginProxy = getService(FormViewPluginProxy.class);
        // Called after fireInitialize, so plugins have seen the initialize event before the plugin
        // manager is set up.
        pluginProxy.initPluginManager(this);

    }
	@KSMethod
	public void addPlugin(IFormPlugin plugin){
		// Adds one more plugin to the existing proxy and binds it to this view; it receives only
		// events fired after this call.
		FormViewPluginProxy pluginProxy = this.getService(FormViewPluginProxy.class);
		pluginProxy.registerPlugin(plugin);
		plugin.setView(this);
	}
	
	protected FormController createFormController(){
		return new FormController(this);		
	}
	
	protected IDataModel createDataModel(){
		// Passes the shared service map itself, so the model sees services added after it was
		// created, such as the plugin proxy.
		return new FormDataModel(this.getEntityId(), this.getPageId(), this.services, getFormShowParameter().getAppId(), "47150e89000000ac");
	}
	
	protected FormViewPluginProxy createPluginProxy(){
		return new FormViewPluginProxy();
	}
	
	protected FormDataBinder createFormDataBinder(){
		return new FormDataBinder(this);
	}
	
	protected FormDefValueProvider createFormDefValueProvider(){
		return new FormDefValueProvider(this);
	}
	
	@Override
	@KSMethod
	public <T extends Control> T getControl( String key) {
		Control ctl = null;
		Control oldCustCtl  = null;
		// A key listed in customControls (matched in lower case) is never returned straight from
		// the cache; its cached control is instead passed to plugins as the default so they may
		// replace it.
		if(customControls.size() > 0 && customControls.contains(key.toLowerCase())){
			// An empty cache means the index has not been built, so getRootControl fills it before
			// the custom control is read.
			if(cacheControls.isEmpty()) {
				this.getRootControl();
			}
			oldCustCtl = cacheControls.get(key);
		}else{
			ctl = cacheControls.get(key);
		}
		if( ctl != null){
			return (T)ctl;
		}	
		// Plugins get the first chance to supply a control; whatever they return is cached under
		// the key at the end.
		if(getPluginProxy() != null){	
			OnGetControlArgs e = new OnGetControlArgs(this, key);	
			e.setControl(oldCustCtl);
			getPluginProxy().fireOnGetControl(e);		
			ctl = e.getControl();
		}	
		if(ctl == null){
			this.getRootControl();
			//如果是平铺控件的绑定模型则特殊处理
			if( StringUtils.isNotEmpty(key) && key.startsWith("$$") ){
				String[] keys = key.substring(2).split("__");
				Control fe = cacheControls.get(keys[0]);
				if( fe instanceof IFlexEdit ){
					ctl = ((IFlexEdit)fe).getFlexControl(keys[1]);
					if(ctl == null){
						return null;
					}
					cacheControls.put(key, ctl);
					return (T)ctl;
				}
			}
			// Keys starting with the tab-page layout prefix, ignoring case, get a fresh TabPage
			// bound to this view on every call; it is not cached.
			if(StringUtils.isNotBlank(key) && StringUtils.startsWithIgnoreCase(key, TABLAYOUT_TABPAGE_PREFIX)){
				TabPage tabPage = new TabPage();
				tabPage.setKey(key);
				tabPage.setView(this);
				return (T)tabPage;
			}
			
			return (T)cacheControls.get(key);
		}
		cacheControls.put(key, ctl );
		return (T)ctl;
	}
	
	@Override
	public FormRoot getRootControl(){
		// First call loads the root from metadata, clears the control cache and reindexes the
		// whole tree under this view.
		if(formRoot==null){
			formRoot = FormMetadataCache.getRootControl(getFormId());
			// The root's page ids are snapshotted into rootPageChilds only for the duration of
			// indexing, so existView calls made meanwhile answer from the snapshot; the field is
			// reset to null right after.
			if (getFormShowParameter() != null && StringUtils.isNotBlank(getFormShowParameter().getRootPageId())) {
				List<String> pageIds = RootPageCache.getPageIds(getFormShowParameter().getRootPageId());
				if (pageIds != null) {
					rootPageChilds = new HashSet<String>(pageIds);
				} else {
					rootPageChilds = new HashSet<String>(0);
				}
			}
 			cacheControls.clear( );
 			this.createControlIndex(formRoot.getItems());
 			formRoot.setView(this);
 			rootPageChilds = null;
		}
		return formRoot;
	}
	
	@Override
	@KSMethod
    public <T extends Control> T getFlexControl(String key, int row) {		
		// Same flex-key format as getControl, but the row index picks the field control of one
		// row; the cached control is reused for that key regardless of row.
		Control ctl = cacheControls.get(key );
		if( ctl != null){
			return (T)ctl;
		}
		if( key.startsWith("$$") ){
			String[] keys = key.substring(2).split("__");
			Control fe = cacheControls.get(keys[0]);
			// A missing flex control forces the control index to be rebuilt once before giving up.
			if(fe == null) {
				//强制初始化一次，有可能切页缓存释放后回调未初始化新的page的内容信息到cache中
				this.getRootControl();
				fe = cacheControls.get(keys[0]);
			}
			if( fe instanceof IFlexEdit ){
				ctl = ((IFlexEdit)fe).getFlexControl(keys[1], row);
				if(ctl == null){
					return null;
				}
				cacheControls.put(key, ctl);
				return (T)ctl;
			}
		}
		return (T)cacheControls.get(key);
    }
	
	@Override
	public void createControlIndex(List<Control> items){
		// Walks the control tree depth first, binding each control to this view and indexing it by
		// key; a duplicate key keeps the control visited last.
		for(Control ctl : items ){
			ctl.setView(this);
			cacheControls.put(ctl.getKey(), ctl );
			if( ctl instanceof Container ){
				this.createControlIndex( ((Container)ctl).getItems() );
			}
		}
	}
	
	@Override
	public List<Object> getActionResult() {
		// Without a client proxy there is nothing to send, so an empty list is returned and the
		// cache is left as it is.
		IClientViewProxy service = this.getService(IClientViewProxy.class);
		if (service != null) {
			// Page cache writes are held back while lazy summaries run and the model cache is
			// updated, then resumed and saved in one step after the actions are read.
			getPageCache().suspendCommit();
			FormDataModel dataModel = (FormDataModel) this.getService(IDataModel.class);
			
			processLazySummary();
			
			dataModel.updateCache();
			// 记录执行到了获取结果信息，loadData方法已经执行完
            if (OperationContext.get() != null && "loadData".equals(OperationContext.get().getOpMethod())) {
                getPageCache().put(BOS_OPEN_DONE, "true");
            } else if (StringUtils.isBlank(getPageCache().get(BOS_OPEN_DONE))) {
                StringBuilder sb = new StringBuilder();
                StackTraceElement[] stes = Thread.currentThread().getStackTrace();
                int size = Math.min(stes.length, 50);
                // 第一个stackTrace为getThreadStackTrace，故从1开始
                for (int i = 1; i < size; i++) {
                    sb.append("\n\tat ").append(stes[i]);
                }
                log.warn(" invalid view pageid:{} called. {}. ", getPageId(), sb);
            }

			List<Object> actionResult = service.getActionResult();
			getPageCache().resumeCommit();
			getPageCache().saveChanges();
			return actionResult;
		}
		return new ArrayList<Object>(0);
	}
	
	private void processLazySummary() {
        IClientViewProxy proxy = this.getService(IClientViewProxy.class);
        // Runs pending lazy summaries breadth first; the processed set stops a grid from running
        // twice, and grids queued while processing are picked up on the next pass of the inner
        // loop.
        Queue<String> queue = new LinkedList<String>(proxy.getLazySummaryGrid());
        Set<String> processed = new HashSet<>(queue);
        while (!queue.isEmpty()) {
            String entryKey = queue.poll();
            EntryGrid grid = this.getControl(entryKey);
            if (grid != null) {
                grid.postLazySummaryAction();
            }
            // 处理过程中可能产生新的lazySummary，需要一并执行
            for (String newKey : proxy.getLazySummaryGrid()) {
                if (processed.add(newKey)) {
                    queue.add(newKey);
                }
            }
        }		
	}
	
	@Override
	@KSMethod
	public void updateView(){
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "FormView.updateView")) {

			// Plugins see beforeBindData first; control states are cleared and the binder writes
			// all values with cache commits suspended, and afterBindData is fired only after the
			// update service has run.
			getPluginProxy().fireBeforeBindData(new EventObject(this));

			getPageCache().suspendCommit();
			IClientViewProxy proxy = this.getService(IClientViewProxy.class);
			proxy.clearControlsState();
			this.getService(IFormDataBinder.class).updateView();
			getPageCache().resumeCommit();
			IFormUpdateViewService updateService = this.getService(IFormUpdateViewService.class);
			if(updateService != null) {
				updateService.afterUpdateView();
			}
			getPluginProxy().fireAfterBindData(new EventObject(this));
			// Permission hiding and data-rule locking run after plugins bind data, so their client
			// actions are queued after anything the plugins send.
			this.hideUnauthorizedControls();

			this.lockUnauthorizedControls();
		}
	}

	@Override
	@KSMethod
	public void updateView(String key) {
		// Refreshes only the named control; the row and parent overloads below narrow it to one
		// entry row or one row under a parent row.
		IFormDataBinder binder = this.getService(IFormDataBinder.class);
		binder.updateView(key );
	}
	
	@Override
	public void updateView( String key, int row) {
		IFormDataBinder binder = this.getService(IFormDataBinder.class);
		binder.updateView(key, row);
	}

	public void updateView(String key, int row, int parent) {
		IFormDataBinder binder = this.getService(IFormDataBinder.class);
		binder.updateView(key, row, parent);
	}

	public void scrollIntoView(String key){
		IClientViewProxy proxy = this.getService(IClientViewProxy.class);
		// Queues a client action carrying the control key under "k".
		Map<String,Object> params = new HashMap<>(6);
		params.put("k", key);	
		proxy.addAction("scrollIntoView",params);
	}

	@Override
	@KSMethod
	public String getEntityId() {
		// The entity id comes from the form configuration, not the form id, so several layouts of
		// one entity share it.
		return formShowParameter.getFormConfig().getEntityTypeId();
	}

	@Override
	@KSMethod
	public OperationResult invokeOperation(String operationKey) {

	    // Builds the default option: current app id for data permissions, big-data async support
	    // on, and intent locks flagged when MutexHelper reports them open.
	    OperateOption oprOpt = OperateOption.create();
        oprOpt.setVariableValue("SpecialDataPerm_CurrentAppId", this.getFormShowParameter().getAppId());
        oprOpt.setVariableValue("bos_support_bigdata_aysn", String.valueOf(true));
        if (MutexHelper.isOpenIntentLocks()) {
            oprOpt.setVariableValue("isOpenIntentLocks", String.valueOf(true));
        }

		return this.invokeOperation(operationKey, oprOpt);			
	}
	
	@Deprecated
	@KSMethod
	public OperationResult invokeOperation(String operationKey, OperateParameter operateParameter) {
		// Carries the caller's source name and event into the option, where the main overload
		// copies them into the operation's parameters.
		OperateOption option = OperateOption.create();
		if (operateParameter != null) {
			option.setVariableValue(OPERATE_SOURCENAME, operateParameter.getSourceName());
			option.setVariableValue(OPERATE_SOURCEEVENT, String.valueOf(operateParameter.getSourceEvent()));
		}
		return invokeOperation(operationKey, option);
	}
	
	@KSMethod
	public OperationResult invokeOperation(String operationKey, OperateOption option) {
		// The span is linked to APM and tagged with the operation key; it closes on every exit,
		// including thrown exceptions.
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_OPERATE, "FormView.invokeOperation", EntityTraceHint.getHintLinkAPM())){
			span.addTag("operationKey", operationKey);
			FormOperate operate = getOperation(operationKey);
			operate.setView(this);
			OperateOption operateOption = (option != null) ? option : OperateOption.create();
			
			Map<String, String> variables=operateOption.getVariables();
			// The assign-person default is added only when the option already has variables; an
			// option with no variables gets no such entry.
			if (null!=variables && variables.size()>0) {
				if (null==variables.get("ignoreassignperson")) {
					operateOption.setVariableValue("ignoreassignperson", "false");
				}
			}
			
			// When the caller passed null, option and operateOption become the same object, so all
			// later writes land on the option the operation uses.
			if(option==null){
				option=operateOption;
			}
			if (!option.containsVariable("bos_fromFormViewOp")) {
				option.setVariableValue("bos_fromFormViewOp", "true");
			}
			operate.setOption(operateOption);
			
			String confirmTip = operate.getConfirmMessage();
			boolean isEmpty = StringUtils.isEmpty(confirmTip);
			// A delete without its own confirmation text gets the entity's delete tip from the
			// trash service; a delete whose text is the literal "empty" gets no confirmation at
			// all.
			if("delete".equals(operate.getType()) && isEmpty ){
				try (EntityTraceSpan spanGui = EntityTracer.create(SPAN_TYPE_OPERATE, "FormView.invokeOperation.GUIInteraction")) {
					String message = DataTrashViewService.create().getBillDelTipMsg(this.getEntityId());
					operate.setConfirmMessage(message);
				}
			}
			
			else if("delete".equals(operate.getType())&& operate.getConfirmMessage().equals("empty") ){
				operate.setConfirmMessage("");
			}
			operate.getParameter().putAll(operateParameters);
			if(null != option && option.containsVariable(OPERATE_SOURCENAME)){
				operate.getParameter().put(OPERATE_SOURCENAME, operateOption.getVariableValue(OPERATE_SOURCENAME));
				operate.getParameter().put(OPERATE_SOURCEEVENT, operateOption.getVariableValue(OPERATE_SOURCEEVENT));
			}
			if (null!=option) {
				// The multi-language empty-fill switch is read per tenant from system properties
				// on every call.
				option.setVariableValue("mulilangtext.emptyfill.enable", SystemPropertyUtils.getProptyByTenant("mulilangtext.emptyfill.enable", RequestContext.get().getTenantId()));
			}
			
			if (log.isInfoEnabled()){
				log.info("执行操作：" + operationKey);
			}

			// This variable makes errors thrown after the operation's transaction reach the catch
			// below as a KDException wrapping KDAfterExecuteOperationException.
			operate.getOption().setVariableValue("bos.catch_after_execute_operation_transaction_exception", "true");
			OperationResult result;
			// Routes data access to the archive given by the option's routeKey and ArchiveKey,
			// both blank when absent, for the duration of execute.
			try(ArchiveRoute mr = ArchiveRoute.mapRoute(operateOption.getVariableValue("routeKey", ""), operateOption.getVariableValue("ArchiveKey", ""))) {
				try {
					result = operate.execute();
				} catch (KDException ex) {
					//TX回调操作内异常捕获
					if (ex.getCause() instanceof KDAfterExecuteOperationException) {
						//需要更新缓存
						this.getModel().updateCache();
						throw (((KDAfterExecuteOperationException)ex.getCause()).getOriginException());
					}else {
						throw ex;
					}
				}
			}
			// The page cache is saved only after a successful execute; a thrown exception skips
			// it.
			getPageCache().saveChanges();
			return result;
		}
	}


	protected FormOperate getOperation(String operationKey) {
		// Fetched from metadata only when no operation is held or the key differs; the new one is
		// bound to this entity, page and, for IFormOperate, this form id.
		if(formOperate==null || !formOperate.getOperateKey().equalsIgnoreCase(operationKey) ){
			formOperate = (FormOperate) FormMetadataCache.getFormOperation(this.getEntityId(), operationKey);
			formOperate.setEntityId(this.getEntityId());
			formOperate.setPageId(this.getPageId());
			if(formOperate instanceof IFormOperate){
				((IFormOperate)formOperate).setViewBillFormId(this.getFormId());
			}
		}
		return formOperate;
	}
	
	@Override
    @KSMethod
	public void showForm( FormShowParameter param) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "FormView.showForm")) {
			
			// Return data is cleared before anything else, even when param is null and nothing is
			// opened.
			setReturnData(null);
			
			TileTabUtil tileTabUtil = new TileTabUtil(this.getMainView(), this.getPageId());
			
			if (null == param) {
				return;
			}
			
			span.addTag("formId", param.getIdentifyFormId());
			// May swap the target form for the entity's default page layout before any other
			// default is applied.
			convertFormDefaultLayout(param);
			
			// Blank parent page id, app id and parent form id are filled from this view, and the
			// check-right and reuse flags are inherited unless the new parameter sets its own.
			if (StringUtils.isBlank(param.getParentPageId())) {
				param.setParentPageId(this.getPageId());
			}
			if (StringUtils.isBlank(param.getAppId())) {
				param.setAppId(this.formShowParameter.getAppId());
			}
			if (this.formShowParameter.getCustomParams().containsKey("checkRightAppId") && !param.getCustomParams().containsKey("checkRightAppId")) {
				param.getCustomParams().put("checkRightAppId", this.formShowParameter.getCustomParam("checkRightAppId"));
			}

			//若当前页面是复用的列表页面时，默认切换为复用打开单据
			if (this.formShowParameter.getCustomParams().containsKey("isComeFromCtsy") && !param.getCustomParams().containsKey("isComeFromCtsy")) {
				param.getCustomParams().put("isComeFromCtsy", this.formShowParameter.getCustomParam("isComeFromCtsy"));
			}

			// A new page that is not its own root joins this view's root, which is how getMainView
			// later finds the shared main view.
			if (!param.getPageId().equals(param.getRootPageId())) {
				param.setRootPageId(this.formShowParameter.getRootPageId());
			}
			if (StringUtils.isBlank(param.getParentFormId())) {
				param.setParentFormId(this.getFormId());
			}

			// 主窗口新标签页打开子窗口需要统一更改showtype为菜单树或本地多页签
			if (param.getOpenStyle().getClientShowType().equals(ShowType.MainNewTabPage)) {

				param.setCustomParam("originShowType", ShowType.MainNewTabPage.getValue());
				IFormView mainview = this.getMainView();
				// With no main view the form opens as a modal if this view is modal, otherwise as
				// a non-modal window.
				if (mainview == null) {
					// 找不到主容器页面时
					if (this.formShowParameter.getOpenStyle().getShowType() == ShowType.Modal) {
						param.getOpenStyle().setShowType(ShowType.Modal);
					} else {
						param.getOpenStyle().setShowType(ShowType.NonModal);
					}

					this.sendShowFormAction(param);
					return;
				}

				boolean parentIsModel = isParentModel();
				// In tile menu mode the form opens modally under a modal parent, and in the main
				// view's tab control when this view is not the main view itself.
				if (tileTabUtil.enableTileMenu()) {
					if (tileTabUtil.isOverMaxTileTabs()) {
						mainview.showMessage(ResManager.loadKDString("最多只能同时打开100个页面。", "FormView_7", BOS_FORM_MVC));
						sendFormAction(mainview);
						return;
					}
					if (parentIsModel) {
						param.getOpenStyle().setShowType(ShowType.Modal);
					} else if (!mainview.getPageId().equals(this.getPageId())) {
						param.getOpenStyle().setTargetKey(MAIN_VIEW_TAB);
						param.getOpenStyle().setShowType(ShowType.NewTabPage);
					}
				} else {
					// The app view is looked up by app id followed by the main view's page id; if
					// missing, or modal, or any ancestor is modal, the form opens modally.
					IFormView appView = SessionManager.getCurrent().getViewNoPlugin(param.getAppId() + mainview.getPageId());
					ShowType appViewShowType = ShowType.Default;
					if (appView != null) {
						appViewShowType = appView.getFormShowParameter().getOpenStyle().getShowType();
					}
					if (isShowModelType(parentIsModel, appView, appViewShowType)) {
						param.getOpenStyle().setShowType(ShowType.Modal);
					} else if (param.getOpenStyle().getShowType() != ShowType.Modal) {
						Control c = null;
						if (appView != null) {
							c = appView.getControl(SUB_MAIN_TAB);
						}
						// Without a sub-tab control the form becomes a new tab of the main view,
						// limited by the counter: with no entry the count is 3, so under the limit
						// of 8 it is stored as 4; at 8 or more a message is shown instead.
						if (c == null) {
							IPageCache pageCache = mainview.getService(IPageCache.class);
							String storedCount = pageCache.get(SUBMAINTAB_COUNT);
							int count = storedCount == null ? 3 : Integer.parseInt(storedCount);
							if (count >= getMaxTabs()) {
								mainview.showMessage(ResManager.loadKDString("已打开太多页签了，请关闭部分页签后再试！", "FormView_1",
										BOS_FORM_MVC));
								// 此处需要强制输出一次客户端指令
								sendFormAction(mainview);
								return;
							}
							pageCache.put(SUBMAINTAB_COUNT, ++count + "");
						} else if (c instanceof Tab) {
							param.getOpenStyle().setTargetKey(SUB_MAIN_TAB);
							mainview = appView;
						}
						param.getOpenStyle().setShowType(ShowType.NewTabPage);
					}
				}
				param.setCustomParam("mainPageId", mainview.getPageId());
				// An already open page is only activated, so the same form is never opened twice.
				IFormView view = this.getViewNoPlugin(param.getPageId());
				if (view != null) {
					// 当前已有实例
					activate(param.getPageId());
					return;
				} else {
					// 主窗口打开模态弹窗，或者未打开过对应的业务容器页面
					if (param.getOpenStyle().getShowType() == ShowType.Modal
							|| (tileTabUtil.enableTileMenu() && mainview.getPageId().equals(this.getPageId()))) {
						this.sendShowFormAction(param);
					} else {
						mainview.showForm(param);
						sendFormAction(mainview); // 主容器或子容器客户端指令输出
					}
				}
				return; // 新标签页打开统一返回，无需走下面的分支判断
			}

			// 是否启用了本地多页签
			if (!tileTabUtil.isTileTab(param)) {
				this.sendShowFormAction(param);
				return;
			}

			IFormView mainview = this.getMainView();

			// Tiled tabs open in the main view's tab control up to the limit reported by
			// TileTabUtil; above it only a message is sent.
			if (!tileTabUtil.isOverMaxTileTabs()) {
				param.getOpenStyle().setTargetKey(MAIN_VIEW_TAB);
				mainview.showForm(param);
				sendFormAction(mainview); // 客户端指令输出
				return;
			} else {
				mainview.showMessage(ResManager.loadKDString("最多只能同时打开100个页面。", "FormView_7", BOS_FORM_MVC));
				// 此处需要强制输出一次客户端指令
				sendFormAction(mainview);
				return;
			}
		}
	}

	protected int getMaxTabs() {
		// Upper bound on sub-tab pages counted in the main view's page cache; subclasses may
		// override it.
		return 8;
	}
	
	protected boolean isShowModelType( boolean parentIsModel, IFormView appView, ShowType appViewShowType) {
		// Modal is chosen when any ancestor is modal, there is no app view, or the app view itself
		// is modal.
		return parentIsModel || appView == null || appViewShowType == ShowType.Modal;
	}
	
	private void activate(String pageId) {
		this.getService(IClientViewProxy.class).addAction("activate", pageId);
	}

	private boolean isParentModel() {
		// Walks up the parent chain from this view's own parameter, returning true at the first
		// modal page; the walk stops after 30 pages or on a repeated parent id, returning false
		// and logging the parameter.
		boolean isModel = false;
		FormShowParameter parenShowParameter = this.getFormShowParameter();
		Set<String> pageIdSet = new HashSet<>(8);
		int size = 0;
		while (parenShowParameter != null) {
			size++;
			if (parenShowParameter.getOpenStyle().getShowType().compareTo(ShowType.Modal) == 0) {
				isModel = true;
				break;
			} else if (size >= 30) {
				log.info("FormView判断父页面接口，循环调用超过30次跳出循环，FormShowParameter参数：{}", parenShowParameter.toString());
				break;
			} else if (parenShowParameter.getParentPageId() == null) {
				parenShowParameter = null;
			} else if (pageIdSet.add(parenShowParameter.getParentPageId()) == false) {
				log.info("FormView判断父页面接口，出现重复的pageId跳出循环，FormShowParameter参数：{}", parenShowParameter.toString());
				break;
			} else {
				parenShowParameter = SessionManager.getCurrent().getFormShowParameter(parenShowParameter.getParentPageId());
			}

		}
		return isModel;
	}

	@Override
	public IFormView getMainView() {
		// The main view is the one registered for this view's root page id in the current session.
		return SessionManager.getCurrent().getMainView(this.formShowParameter.getRootPageId());
	}

	private void sendShowFormAction(FormShowParameter param) {
		// Parameters marked to be sent to the client are stored in the temporary cache and only
		// the returned id is queued.
		if (EntityTracer.isRealtime()) {
			EntityTracer.addLocaleTag("showParameter", param);
		}
		if (param.isSendToClient()) {
			String cacheId = TempShowParamCache.put(param);
			this.getService(IClientViewProxy.class).addAction("showFormByClient", cacheId);
			return;
		}
		// A form shown in the current form inherits this view's app image unless it sets its own;
		// a home-page replacement becomes its own root page.
		if (param.getOpenStyle().getClientShowType().equals(ShowType.InCurrentForm)) {
			Object appImageUrl = this.getFormShowParameter().getCustomParam(APP_IMAGE_URL);
			if (param.getCustomParam(APP_IMAGE_URL) == null && appImageUrl != null) {
				param.setCustomParam(APP_IMAGE_URL, appImageUrl);
			}
		} else if (param.getOpenStyle().getClientShowType().equals(ShowType.ReplaceHomePage)) {
			param.setRootPageId(param.getPageId());
		}
		
		Map<String, Object> config = null;

		// Cross-tenant reuse parameters get their config from getCtsyFormConfig; otherwise the
		// config comes from the factory and a show parameter already cached in the session for
		// that page id replaces the given one.
		if (param instanceof ICtsyShowParameter && !CtsyListShowParameter.isSelfTenant((ICtsyShowParameter) param)) {
			config = getCtsyFormConfig(param);
		} else {
			config = FormConfigFactory.createConfig(param);
			// 优先使用会话中已缓存的展示参数
			FormShowParameter rpcFormShowParameter = SessionManager.getCurrent().getFormShowParameter(param.getPageId());
			if (rpcFormShowParameter != null) {
				param = rpcFormShowParameter;
			}
		}
		
		// A cancelled config stops here, after the replacement form or error message has been
		// handled.
		if(isShowCancelMessage(config)) return;

		// 首页中以子页签打开时，在首页添加虚拟页签
		IFormView mainView = getMainView();
		boolean isHomepageForm = false;
		if (mainView != null && mainView.getFormShowParameter() != null) {
			isHomepageForm = PortalMainFormServiceHelper.getNewPortalForm().equals(mainView.getFormShowParameter().getFormId());

		}
		// On the portal main form, a new tab aimed at the sub-main tab first gets a virtual tab on
		// the home page tab control, which is pushed to the client at once.
		if (isHomepageForm
				&& StringUtils.equals(SUB_MAIN_TAB, param.getOpenStyle().getTargetKey())
				&& ShowType.NewTabPage == param.getOpenStyle().getShowType()) {
			String pageId = param.getPageId();
			String appId = param.getAppId();
			String method = "addVirtualTab";
			Map<String, Object> parentMap = new HashMap<>();
			parentMap.put("methodname", method);
			parentMap.put("key", "homepagetabap");

			Map<String, String> params = new HashMap<>();
			params.put("pageId", pageId);
			params.put("appId", appId);
			Object caption = config.get("caption");
			// The tab name is taken from the caption only while this view is adding a new record;
			// any other status sends an empty name.
			if (OperationStatus.ADDNEW.equals(this.getStatus()) && caption != null) {
				if (caption instanceof LocaleString) {
					params.put("tabName", ((LocaleString)caption).toString());
				} else if (caption instanceof Map) {
					params.put("tabName", LocaleString.fromMap((Map) caption).toString());
				}
			} else {
				params.put("tabName", "");
			}
			List<Object> argList = new ArrayList<>();
			argList.add(params);
			parentMap.put("args", argList);
			IClientViewProxy client = mainView.getService(IClientViewProxy.class);
			client.addAction("InvokeControlMethod", parentMap);
			sendFormAction(mainView);
		}
		if (param != null && param.getCustomParam("originShowType") != null) {
			config.put("originShowType", param.getCustomParam("originShowType"));
		}
		// New windows and iframes read their config from the target page's cache, so it is
		// serialized there as JSON before the action is queued.
		if (param.getOpenStyle().getClientShowType().equals(ShowType.NewWindow) || param.getOpenStyle().getClientShowType().equals(ShowType.IFrame)) {
			IPageCache pageCache = new PageCache(param.getPageId());
			pageCache.put("formconfig", SerializationUtils.toJsonString(config));
			if (param.getOpenStyle().getClientShowType().equals(ShowType.NewWindow)) {
				// A reused cross-tenant page opened in a new window records its remote page id
				// against the local page id when one is given.
				if (param instanceof ICtsyShowParameter && !CtsyListShowParameter.isSelfTenant((ICtsyShowParameter) param)) {
					String remotePageId = (param.getCustomParam("remotePageId") == null) ? "" : (String) param.getCustomParam("remotePageId");
					if (StringUtils.isNotEmpty(remotePageId)) {
						CtsyListShowParameter.saveCacheCtsyPageId(param.getPageId(), remotePageId);
					}
				}
				this.getService(IClientViewProxy.class).addAction("openWindow", config);
			} else {
				sendReductionShowFormAction(config);
			}
		} else if (param.getOpenStyle().getClientShowType().equals(ShowType.NewBrowserPage)) {
			// Builds a query string such as "?formId=F&pkId=7" for a bill with a key, or
			// "?formId=F&type=list&billFormId=B" for a list.
			StringBuilder sb = new StringBuilder();
			sb.append("?formId=").append(param.getFormId());
			if (param instanceof BillShowParameter) {
				BillShowParameter billParam = (BillShowParameter) param;
				if (!ObjectUtils.isEmpty(billParam.getPkId())) {
					sb.append("&pkId=").append(billParam.getPkId());
				}
			} else if (param instanceof ListShowParameter) {
				ListShowParameter listShowParameter = (ListShowParameter) param;
				sb.append("&type=list").append("&billFormId=").append(listShowParameter.getBillFormId());
			}
			openUrl(sb.toString());
		} else if (param.getOpenStyle().getClientShowType().equals(ShowType.ReplaceHomePage)) {
			// A home-page replacement also carries the root page config entries.
			config.putAll(FormConfigFactory.createRootPageConfigInfo());
			this.getService(IClientViewProxy.class).addAction("showForm", config);
		} else {
			this.sendReductionShowFormAction(config);
		}
		// A form shown in the current form takes over this view's title when its caption is a
		// LocaleString.
		if (param.getOpenStyle().getClientShowType().equals(ShowType.InCurrentForm)) {
			Object caption = config.get("caption");
			if (caption instanceof LocaleString) {
				this.setFormTitle((LocaleString) caption);
			}
		}
	}

	@Override
	@KSMethod
	public void close() {
		// When the runtime metadata has changed, plugins are not asked and the page is closed
		// directly.
		if(this.getFormShowParameter().isRuntimeMetaChanged()){
			onClose();
			return;
		}
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "FormView.close")) {

			BeforeClosedEvent e = new BeforeClosedEvent(this);
			// Any plugin can cancel the close by setting the event's cancel flag.
			getPluginProxy().fireBeforeClosed(e);
			if(e.isCancel()){
				return;
			}

			onClose();
		}
	}

	protected void onClose() {
		closeClientForm();
	}

	private void closeClientForm() {
		FormShowParameter param = this.getFormShowParameter();
		// Closing a new-tab page undoes the accounting from showForm: the parent's sub-tab control
		// is used when present, otherwise the main view's counter drops by one, with a missing
		// entry read as 3 and stored as 2.
		if (param.getOpenStyle().getShowType().equals(ShowType.NewTabPage)) {
			IFormView mainview = getMainView();
			if (mainview != null) {
				if (param.getOpenStyle().getShowType() != ShowType.Modal) {
					IFormView parentView = SessionManager.getCurrent().getViewNoPlugin(this.formShowParameter.getParentPageId());
					Control c = parentView == null ? null : parentView.getControl(SUB_MAIN_TAB);
					if (c instanceof Tab) {
						param.getOpenStyle().setTargetKey(SUB_MAIN_TAB);
						mainview = parentView;
					} else if (c == null) {
						// 对子页签计数进行减一
						IPageCache pageCache = mainview.getService(IPageCache.class);
						String storedCount = pageCache.get(SUBMAINTAB_COUNT);
						int count = storedCount == null ? 3 : Integer.parseInt(storedCount);
						pageCache.put(SUBMAINTAB_COUNT, --count + "");
					}
				}
			}
		}
		final Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("pageId", this.getPageId());
		// Page ids starting with "root" that are their own root close the browser page; all other
		// pages close their window.
		if (this.getPageId().startsWith("root")) {
			if (this.getPageId().equals(param.getRootPageId())) {
				this.getService(IClientViewProxy.class).addAction("closeBrowserPage", arg);
			} else {
				this.getService(IClientViewProxy.class).addAction("closeWindow", arg);
			}
		} else {
			this.getService(IClientViewProxy.class).addAction("closeWindow", arg);
		}
		FormShowParameter parentViewParameter = SessionManager.getCurrent().getFormShowParameter(this.formShowParameter.getParentPageId());
		CloseCallBackWraper closeCallBackWraper = getCloseCallBackWraper();
		// Reuse list callbacks are answered by a client action instead of a server callback.
		if (interceptCtsyReturnToParentData(closeCallBackWraper)) {
			return;
		}
		if (parentViewParameter != null && closeCallBackWraper != null) {
			// Session caches are committed first because the callback runs through the parent's
			// service app, which reads the state from those caches.
			SessionManager.getCurrent().commitCache();
			List<Object> acts = (List<Object>) DispatchServiceHelper.invokeBOSService(parentViewParameter.getServiceAppId(),
					"FormService", "closeCallBack", new Object[] { closeCallBackWraper });
			this.sendFormAction(closeCallBackWraper.getPageId(), acts);
		}
	}

	protected CloseCallBackWraper getCloseCallBackWraper() {
		// Wraps the close callback from the show parameter with the parent page id and the data
		// set for return to the parent; null when no callback was given.
		CloseCallBack closeCallBack = formShowParameter.getCloseCallBack();
		if (closeCallBack == null) {
			return null;
		}
		CloseCallBackWraper closeCallBackWraper = new CloseCallBackWraper(formShowParameter.getParentPageId(),
				closeCallBack, null, false);
		closeCallBackWraper.setReturnData(returnToParentData);
		return closeCallBackWraper;
	}

	@Override
	@KSMethod
	public IFormView getView(String pageId) {
		// Views are memoized per page id in mapFormViews; only a successful non-null lookup is
		// stored, so a missing page is retried on each call.
		IFormView view = null;
		if(mapFormViews != null){
			view = mapFormViews.get(pageId);
			if(view != null){
				return view;
			}
		}else{
			mapFormViews = new HashMap<>();
		}	
		try {
			view = SessionManager.getCurrent().getView(pageId);
		} catch (KDException e) {
			// A gray metadata miss is rethrown with a message naming this form; a plugin creation
			// error is rethrown with advice only when the plugin-free view belongs to a different
			// service app.
			if (e.getErrorCode().getCode().equals("bos.grayMetaNotFound")) {
				String msg = ResManager.loadKDString("当前窗体%1$s中获取view失败，失败原因：%2$s", "FormView_3", BOS_FORM_MVC,
						getFormId(), e.getMessage());
				log.error(msg, e);
				ErrorCode errorCode = new ErrorCode(e.getErrorCode().getCode(), msg + "：" + e.getMessage());
				throw new KDException(errorCode, e.getMessage(), e);
			} else if (e.getErrorCode().getCode().equals("bos.createPluginError")) {
				// 如果是插件实例化的错误，则获取无插件的view对象，通过跨服务的判断提供解决思路
				IFormView newView = this.getViewNoPlugin(pageId);
				if (newView != null) {
					String appId = this.formShowParameter.getServiceAppId();
					String newAppId = newView.getFormShowParameter().getServiceAppId();
					if (StringUtils.isNotBlank(appId) && !appId.equals(newAppId)) {
						String msg = ResManager.loadKDString("跨服务器节点实例化插件失败，请使用方法getViewNoPlugin来获取view", "FormView_6", BOS_FORM_MVC);
						log.error(msg + String.format("。appId：%1$s，newAppId：%2$s，this.formShowParameter：%3$s，newView.formShowParameter：%4$s", appId, newAppId, this.formShowParameter.toString(), newView.getFormShowParameter().toString()), e);
						ErrorCode errorCode = new ErrorCode(e.getErrorCode().getCode(), msg + "：" + e.getMessage());
						throw new KDException(errorCode, e.getMessage(), e);
					}
				}
				
			}
			throw e;
		}
		if(view != null){
			// A view whose parent is this page gets this view as its parent view.
			if (this.getPageId().equals(view.getFormShowParameter().getParentPageId())) {
				((FormView) view).setParentView(this);
			}
			mapFormViews.put(pageId, view);
		}
		return view;
	}
	
	@Override
	@KSMethod
	public IFormView getViewNoPlugin(String pageId) {
		// Unlike getView, a gray metadata miss shows an error notification and returns null
		// instead of throwing, and nothing is memoized.
		IFormView view = null;
		try {
			view = SessionManager.getCurrent().getViewNoPlugin(pageId);
		} catch (KDException e) {
			if (e.getErrorCode().getCode().equals("bos.grayMetaNotFound")) {
				String msg = ResManager.loadKDString("当前窗体%1$s中获取view失败，失败原因：%2$s", "FormView_3", BOS_FORM_MVC,
						getFormId(), e.getMessage());
				this.showErrorNotification(msg);
				log.error(msg, e);
				return null;
			}
			
			throw e;
		}
		if(view != null) {
			if (this.getPageId().equals(view.getFormShowParameter().getParentPageId())) {
				((FormView) view).setParentView(this);
			}
		}
		
		return view;
	}

	public boolean existView(String pageId) {
		// While getRootControl indexes controls, the answer comes from the root page snapshot;
		// otherwise the session is asked.
		if (rootPageChilds != null) {
			return rootPageChilds.contains(pageId);
		}
		return SessionManager.getCurrent().existView(pageId);
	}
	
	protected void setParentView(IFormView formView){
		parentView = formView;
	}
	
	@Override
	public String toString(){
		// For example FormView-F-P for form F on page P, with the subclass name used for
		// subclasses.
		return this.getClass().getSimpleName() + "-" + this.getFormShowParameter().getFormId() + '-'
				+ this.getFormShowParameter().getPageId();		
	}
	
	public IDataModel createFlexModel(IDataModel flexModel, MainEntityType met){ 
		// Reuses a given flex model after updating its cache and entity type, or creates one;
		// either way it joins this page, shares the service map and gets a change listener plus
		// every current plugin as listeners.
		if(flexModel == null){
			flexModel = new FlexModel(met);
		}else{
			((FlexModel)flexModel).updateCache();
			((FlexModel)flexModel).setEntityType(met);
		}
		((FlexModel)flexModel).setPageId(this.getPageId());
		((FlexModel)flexModel).setServices( services );	
		((FlexModel)flexModel).addDataModelChangeListener(new DataModelChangeListener(this));
		FormViewPluginProxy pluginProxy = getService(FormViewPluginProxy.class);
		for(IFormPlugin plugin : pluginProxy.getPlugIns()){
			((FlexModel)flexModel).addDataModelChangeListener(plugin);
		}
		return flexModel;
	}

	public void showUpload(UploadOption option, String callbackButtonKey) {
		// Queues the upload dialog for this page; the callback button key tells which control
		// receives the result.
		IClientViewProxy proxy = this.getService(IClientViewProxy.class);
		Map<String, Object> params = new HashMap<>();
		params.put("pageId", getPageId());
		params.put("key", callbackButtonKey);
		if (option != null) {
			params.put("multiple", option.isMultiple());
			params.put("title", option.getTitle());
			params.put("suffix", option.getSuffix());
			// A limit size of zero or less is sent as Integer.MAX_VALUE, and a limit count is sent
			// only when positive.
			if(option.getLimitSize() <= 0L) {
				params.put("limitSize", Integer.MAX_VALUE);
			}else {
				params.put("limitSize", option.getLimitSize());
			}
			if(option.getLimitCount() > 0) {
				params.put("limitCount", option.getLimitCount());
			}
			if (option.getUrl() != null) {
				params.put("url", option.getUrl());
			}
		}
		proxy.addAction("getCustomerFile", params);
	}
	
	public void setIgnorePlugin(boolean value){
		// Must be set before initialize; afterwards plugins are already registered.
		this.ignorePlugin = value;
	}
	
	public void setReleasing(boolean releasing) {
        this.releasing = releasing;
    }

    public void setCacheExpireAftering(boolean cacheExpireAftering) {
        this.isCacheExpireAftering = cacheExpireAftering;
    }

    public boolean isDestory() {
        return this.isDestoryFlag;
    }

    public void setDestory(boolean isDestoryFlag) {
        this.isDestoryFlag = isDestoryFlag;
    }
	
	public void sendWebSocketAction(String actionName, Object param, List<String> userIds) {
		// Delegates to the push helper, sending the action to the listed users independently of
		// this page.
		PushServiceHelper.sendWebSocketAction(actionName, param, userIds);
	}
	
	private void convertFormDefaultLayout(FormShowParameter parameter) 
	{
		// Only bill and list parameters that are not cross-tenant reuse parameters get a default
		// layout.
		if(!((parameter instanceof BillShowParameter) || (parameter instanceof ListShowParameter))
				|| parameter instanceof ICtsyShowParameter )
		{
			return;
		}
		
		String formID = parameter.getFormId();
		if(parameter instanceof ListShowParameter){
			formID = ((ListShowParameter) parameter).getBillFormId();
		}
		// A mobile bill applies only when its form id ends with "_mob" and is mapped to the entity
		// type id of that mobile form.
		if(parameter instanceof MobileBillShowParameter){
			if(!formID.endsWith("_mob"))
				return;
			FormConfig mobileConfig = FormMetadataCache.getFormConfig(formID);
			formID = mobileConfig.getEntityTypeId();
		}
		if(formID == null) return;
		
		FormConfig config = FormMetadataCache.getFormConfig(formID);
		// A form id that is not the entity's own form id is already a layout, so it is left as
		// chosen.
		if(!formID.equals(config.getEntityTypeId()))
			return;
		
		if(!("bill".equals(config.getModelType()) || "base".equals(config.getModelType())
			|| "mobilebill".equals(config.getModelType()) || "mobileform".equals(config.getModelType())))
		{
			return;
		}
		
		BillEntityType entityType = (BillEntityType) EntityMetadataCache.getDataEntityType(formID);
		// The default page setting is a JSON map from pcbill, mbbill, pclist or mblist to a layout
		// id; an absent or empty id keeps the current form while the DefaultLayout flag is still
		// set.
		if(StringUtils.isNotEmpty(entityType.getDefaultPageSetting()))
		{
			Map<String,String> map = (Map<String, String>) SerializationUtils.fromJsonString(entityType.getDefaultPageSetting(), Map.class);
			
			parameter.setCustomParam("DefaultLayout",true);// 设置是否使用
			if(parameter instanceof BillShowParameter){
				String billKey = "pcbill";
				if(parameter instanceof MobileBillShowParameter)
				{
					billKey = "mbbill";
				}
				String layoutId = map.get(billKey);
				if(layoutId != null && !"".equals(layoutId))
					parameter.setFormId(layoutId);
			}
			if(parameter instanceof ListShowParameter){
				String listKey = "pclist";
				if(parameter instanceof MobileListShowParameter)
				{
					listKey = "mblist";
				}
				String layoutId = map.get(listKey);
				if(layoutId != null && !"".equals(layoutId))
					((ListShowParameter)parameter).setBillFormId(layoutId);
			}
		}
	}
	
	/**
	 * 设置无权限控件的隐藏
	 */
	private void hideUnauthorizedControls() {
		// Only items whose permission value is explicitly false are hidden; null and true values
		// are skipped.
		Map<String,Boolean> perItemMap = getAllPerItems();
		if (perItemMap == null || perItemMap.isEmpty()) {
			return;
		}
		List<String> perItems = new ArrayList<>();
		for (Map.Entry<String, Boolean> entry : perItemMap.entrySet()) {
			Boolean hasRight = entry.getValue();
			if (hasRight == null || hasRight) {
				continue;
			}
			perItems.add(entry.getKey());
		}
		if (!perItems.isEmpty()){
			this.setPermission(false, perItems);
		}
	}

	 /**
	 * 获取当前表单数据权限单据头，分录字段，并设置无数据权限的为灰色
	 */
	private void lockUnauthorizedControls() {
		// 列表和报表不处理
		if (this instanceof ListView || this instanceof ReportView){
			return;
		}
		try (EntityTraceSpan span = EntityTracer.create("FormView", "setPermission2Front")) {
			//根据权限获取当前用户数据规则管理的单据头的基础资料/用户字段，并在前端控制字段的只读,不可选
			ICorePermissionService permissionService = ServiceFactory.getService(ICorePermissionService.class);

			String appId = this.getFormShowParameter().getAppId();
			Long userId = RequestContext.get().getCurrUserId();
			String formNum = this.getEntityId();
			Map<String, Object> customParams = new HashMap<>();
			customParams.putAll(this.getFormShowParameter().getCustomParams());
			span.addTag("userId", String.valueOf(userId));
			span.addTag("appId", appId);
			span.addTag("formId", formNum);

			// Asks the permission service which multi-select basedata properties are restricted by
			// a data rule for this user, app and form; none means no client action.
			Set<String> mulBaseKeys = permissionService.getMulBdPropKeysByHasSetDataRule(userId, appId, formNum, customParams);
			span.addLocaleTag("result", mulBaseKeys);
			if (mulBaseKeys == null || mulBaseKeys.isEmpty()) {
				return;
			}
			IClientViewProxy proxy = this.getService(IClientViewProxy.class);
			Map<String, Object> configMap = new HashMap<>();
			MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formNum);
			Set<String> entryFields = new HashSet<>();
			Set<String> mainFields = new HashSet<>();
			//根据权限字段所在位置，区分分录字段与单据头字段
			for (String fieldKey : mulBaseKeys) {
				// Each key is placed by where its property lives: fields whose parent is an entry
				// type go to the grid config, all others to the header field config.
				IDataEntityProperty property = mainEntityType.findProperty(fieldKey);
				if (property.getParent() instanceof EntryType) {
					entryFields.add(fieldKey);
				} else {
					mainFields.add(fieldKey);
				}
			}

			this.lockMulBaseKeys(1, configMap, mainFields);
			this.lockMulBaseKeys(2, configMap, entryFields);
			Map<String, Object> paraMap = new HashMap<>();
			paraMap.put("config", configMap);
			paraMap.put("pageId", this.getPageId());
			proxy.addAction("setPageConfig", paraMap);
		}

	}

	private void lockMulBaseKeys(int type, Map<String, Object> configMap, Set<String> mulBaseKeys){
		// Type 1 writes the keys under fieldcon, any other type under grid, both wrapped as
		// mulbasedata with an unauthorizedList; an empty set leaves the config unchanged.
		if (mulBaseKeys.isEmpty()) {
			return;
		}
		Map<String, Object> mulbasedataMap = new HashMap<>();
		mulbasedataMap.put("unauthorizedList", mulBaseKeys);

		Map<String, Object> fieldConMap = new HashMap<>();
		fieldConMap.put("mulbasedata", mulbasedataMap);

		if (type == 1) {
			configMap.put("fieldcon", fieldConMap);
		} else {
			configMap.put("grid", fieldConMap);
		}
	}

	/**
	 * 设置权限
	 */
	private void setPermission(Boolean value, List<String> perItems){
        // Sends the value together with the items as an array in one setPermission action.
        Map<String,Object> permissionMap = new HashMap<>();
        permissionMap.put("perValue",value);
        permissionMap.put("perItems",perItems.toArray());
        this.getClientProxy().addAction("setPermission", permissionMap);
	}
	
	/**
	 * 获取单据字段或操作的权限
	 */
	private Map<String,Boolean> getAllPerItems(){
		// Lists check permission against their bill form; the app id becomes blank when no
		// check-right app is set or the ignore-app flag is true.
		PermissionService service = ServiceFactory.getService(PermissionService.class);
		String formNum = this.getEntityId();
		if (this instanceof ListView) {
			formNum = ((ListView) this).getBillFormId();
		}
		String appId = this.getFormShowParameter().getCheckRightAppId();
		Object customParam = this.getFormShowParameter().getCustomParam(PERM_IGNORE_CHECKAPP);
		if(StringUtils.isBlank(appId) || Boolean.TRUE.equals((Boolean) customParam)) {
			appId = "";
		}
		long userId = Long.parseLong(RequestContext.get().getUserId());
		// When no permission service is registered, an empty map is returned, which
		// hideUnauthorizedControls treats as nothing to hide.
		if(service == null ){
			return new HashMap<>();
		}
		return service.getHasPermItems(userId,appId,formNum);
	}

	private Map<String, Object> getCtsyFormConfig(FormShowParameter param) {
		// Builds the client config from the parameter itself and registers the page under its
		// root, then stamps the expire time and saves the parameter to that page's cache
		// immediately.
		Map<String, Object> config = param.createClientConfig( new HashMap<String, Object>(0));
		IPageCache cache = SessionManager.getCurrent().getPageCache(param.getPageId());
		RootPageCache.addPageId(param.getRootPageId(), param.getPageId());
		param.setCacheExpireTime(System.currentTimeMillis());
        cache.put(FormShowParameter.class.getSimpleName(), param.toString());
        cache.saveChanges();

		return config;
	}
	
	
	private boolean interceptCtsyReturnToParentData(CloseCallBackWraper closeCallBackWraper) {
		if (closeCallBackWraper == null) {
			return false;
		}
		FormShowParameter param = this.getFormShowParameter();
		if (param instanceof ICtsyShowParameter) {
			return false;
		}
		CloseCallBack closeCallBack = closeCallBackWraper.getCloseCallBack();
		if (closeCallBack == null) {
			return false;
		}
		if (StringUtils.isEmpty(closeCallBack.getActionId())) {
			return false;
		}
		// Intercepts only when the action id split on "$" ends with CtsyList and has at least 4
		// parts: "a$b$c$CtsyList" qualifies, while "c$CtsyList" does not.
		String[] actionIds = closeCallBack.getActionId().split("\\$");
		int actionIdLength = actionIds.length;
		if (!"CtsyList".equals(actionIds[actionIdLength - 1])) {
			return false;
		}
		if (actionIdLength < 4) {
			return false;
		}
		SessionManager.getCurrent().commitCache();
		// Without return data the callback is still swallowed, but no client action is sent.
		if (returnToParentData != null) {
			Map<String, Object> arg = new HashMap<>(3);
			arg.put("pageId", closeCallBackWraper.getPageId());
			arg.put("ctsyReturnToParentData", SerializationUtils.toJsonString(returnToParentData));
			arg.put("ctsyReturnToParentDataClassName", returnToParentData.getClass().getName());
			this.getClientProxy().addAction("ctsyReturnToParentData", arg);
		}
		return true;
	}
	
	private boolean isShowCancelMessage(Map<String, Object> config) {
		// A config with a cancel entry either opens the replacement form given as a non-empty JSON
		// string, or shows the cancel message when one is not blank; either way the caller stops.
		if(config.get("cancel") != null){
			
			if(config.get("cancelFormShowParameter") instanceof String && StringUtils.isNotEmpty((String) config.get("cancelFormShowParameter"))) {
				String cancelFormShowParameter = (String)config.get("cancelFormShowParameter");
				this.showForm(FormShowParameter.fromJsonString(cancelFormShowParameter));
				return true;
			}
			
			String msg= config.get("cancelMessage")==null?"":(String) config.get("cancelMessage");
	    	if(StringUtils.isNotBlank(msg)) {			
	    		this.showErrorNotification(msg);
			}	
			return true;
		}
		return false;
	}
	
	/**
	 * Queues the config as a plain showForm action on this view's client proxy.
	 */
	private void sendReductionShowFormAction(Map<String, Object> config) {
		this.getService(IClientViewProxy.class).addAction("showForm", config);
	}
	
	/**
	 * Arrays.asList gives a fixed-size list, so callers may not add or remove keys.
	 */
	public static final List<String> REDUCTION_SHOWFORMACTION_KEYS = Arrays.asList(
			new String[] {"cloudUserId","userId","officeEditMode","yzjUrl","wsconfig","licenseType",
							"publicKey",
							"saas","attachmentserver","mobdomainurl","fileserver","imageurl",
							"imageUploadMaxSize",
							"imgversion","compareTypeVersion",
							"rkeys"
				});
	
}
