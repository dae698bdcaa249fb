/*
 * Starts the MVC layer of the server. It registers the controllers found by ControllerScanner
 * and starts the script engine, then runs a long series of throwaway calls and class
 * registrations so the types involved are loaded and initialized before the first request.
 * These calls cover deserialization, cache access, reflection and service lookups. It then
 * registers a scheduler message-queue route and clears the product setting cache. Failures in the
 * scan, the engine start, the reflective call and each preload are logged and never stop
 * startup; getName and isStarted return constants, and stop does nothing.
 */
package kd.bos.mvc;

import java.util.Map;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.collect.BosCaseInsensitiveMap;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.DefaultDefValueProvider;
import kd.bos.entity.datamodel.DirtyManager;
import kd.bos.entity.datamodel.SetValueCallManager;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.framework.lifecycle.Service;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormDataBinder;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormRuleContainer;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.kwc.v1.scanner.ControllerScanner;
import kd.bos.orm.datamanager.ObjectCache;
import kd.bos.product.ProductSettingService;
import kd.bos.schedule.server.queueManager.IScheduleMqRoute;
import kd.bos.schedule.server.schedulecreator.ScheduleMonitor;
import kd.bos.script.ProjectInitializerManager;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataService;
import kd.bos.servicehelper.filter.FullTextIndexService;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.bos.userconfig.UserConfigDistributeCache;
import kd.bos.userconfig.UserConfigLocalCache;
import kd.bos.userconfig.UserConfigQuery;

import org.apache.commons.beanutils.MethodUtils;

public class MVCService implements Service
{
	private static Log log = LogFactory.getLog(MVCService.class);

	@Override
	public String getName()
	{
		return "MVCService";
	}

	@Override
	public boolean isStarted()
	{
		return true;
	}

	@Override
	public void start()
	{
		log.info("MVCService.Starting");
		// Controller registration runs first; scanKWCControllers catches and logs its own
		// exceptions, so a scan failure still lets every later warm-up step run.
		scanKWCControllers();
		ksEngineStart();
		// A fixed show-parameter document that is parsed once and the result discarded, so the
		// effect of this step is loading the FormShowParameter deserialization code.
		String formconfig = "{\"PageId\":\"4c2b9f4ddb8e42c2932cd16506c433b7\",\"ParentFormId\":\"pc_main_console\",\"_Type_\":\"FormShowParameter\",\"OpenStyle\":{\"_Type_\":\"OpenStyle\",\"TargetKey\":\"flexapp\",\"ShowType\":\"InContainer\"},\"FormConfig\":{\"_Type_\":\"FormConfig\",\"AppId\":\"bos\",\"Version\":\"1.1.5311541024731517\",\"EntityTypeId\":\"tenant_myapp\",\"ModelType\":\"form\",\"Width\":{\"en_US\":\"100%\",\"zh_CN\":\"100%\",\"zh_TW\":\"100%\"},\"Caption\":{\"en_US\":\"我的应用\",\"zh_TW\":\"我的應用\",\"zh_CN\":\"我的应用\"},\"Plugins\":[{\"_Type_\":\"Plugin\",\"ClassName\":\"kd.bos.portal.plugin.MyAppPlugin\"}],\"ShowType\":\"MainNewTabPage\"},\"CacheExpireTime\":1541052185531,\"CustomParams\":{\"_noloadsetting_\":true},\"ParentPageId\":\"root130a6a4a07f24176b8029c1f2f7f2f2e\",\"FormId\":\"tenant_myapp\",\"RootPageId\":\"root130a6a4a07f24176b8029c1f2f7f2f2e\"}";

		FormShowParameter.fromJsonString(formconfig);
		AppInfo appInfo = new AppInfo();
		appInfo.setAppId("test");
		appInfo.setAllUserApp(true);
		appInfo.setDescription(new LocaleString("test"));
		// Serializes the object to JSON and reads it back, dropping the result; the effect is
		// loading the serialization code for AppInfo, repeated below for AppMenuInfo.
		SerializationUtils.fromJsonString(SerializationUtils.toJsonString(appInfo, true), AppInfo.class);

		AppMenuInfo menuInfo = new AppMenuInfo();
		menuInfo.setAppId("test");
		menuInfo.setSeq((short) 0);
		SerializationUtils.fromJsonString(SerializationUtils.toJsonString(menuInfo, true), AppMenuInfo.class);

		EntityItemTypes.register(TextProp.class);

		CacheConfigInfo info = new CacheConfigInfo();
		// The timeout is 12 * 60 * 60 = 43200 and the memory cap 10000; the cache is created for
		// type EntityMetadata and one dummy entry "l" is stored in it.
		info.setTimeout(12 * 60 * 60);
		info.setMaxMemSize(10000);
		LocalMemoryCache lc = CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("",
				"EntityMetadata", info);
		lc.put("l", 0);

		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache("form-pagecache", new DistributeCacheHAPolicy());
		// Writes, reads back and removes one entry under the "page" key in the form-pagecache
		// store, so the distributed cache is touched at start and nothing is left behind.
		cache.put("page", "test", "test", 1);
		cache.getAll("page");
		cache.remove("page");
		// A case-insensitive map and a reflective getKey call on a new Button load the map class
		// and the commons-beanutils method lookup; a reflection failure is only logged.
		Map<String, Control> cacheControls = new BosCaseInsensitiveMap();
		Button btn = new Button();
		cacheControls.put("bt", btn);
		try
		{
			MethodUtils.invokeMethod(btn, "getKey", new Object[0]);
		}
		catch (Exception e)
		{
			log.error("invokeMethod error", e);
		}
		// preload class
		AppMetadataCache.getProvider();
		ObjectCache.create();
		// Services looked up by name; the returned instances are not kept.
		ServiceFactory.getService("FormService");
		ServiceFactory.getService("PermissionService");
		ServiceFactory.getService("ILicenseService");
		ServiceFactory.getService("IInteService");
		// Each preLoadClass call loads a class by name through TypesContainer and then drops its
		// registration; names passed as plain strings are classes this file does not import.
		preLoadClass(BOSRuntime.class.getName());
		preLoadClass("kd.bos.mvc.form.DataModelChangeListener");
		preLoadClass("kd.bos.form.FormMetadataProvide");
		preLoadClass("kd.bos.form.FormMetadataLocalCache");
		preLoadClass("kd.bos.entity.datamodel.DataModelCacheRepository");
		preLoadClass("kd.bos.entity.AppMetadataLocalCache");
		preLoadClass("kd.bos.metadata.dao.MetaCacheUtils");
		preLoadClass("kd.bos.entity.DefaultDataEntityState");
		preLoadClass("kd.bos.permission.cache.AdminUserCache");
		preLoadClass("kd.bos.permission.cache.CacheMrg");
		preLoadClass("kd.bos.permission.cache.SuperUserCache");
		preLoadClass(FormConfigFactory.class.getName());
		preLoadClass(FormViewPluginProxy.class.getName());
		preLoadClass(FormView.class.getName());
		preLoadClass(FormController.class.getName());
		preLoadClass(FormDataBinder.class.getName());
		preLoadClass(FormDataModel.class.getName());
		preLoadClass(SetValueCallManager.class.getName());
		preLoadClass(DirtyManager.class.getName());
		preLoadClass(ModelEventProxy.class.getName());
		preLoadClass(FormRuleContainer.class.getName());
		preLoadClass(PageCache.class.getName());
		preLoadClass(OnGetControlArgs.class.getName());
		preLoadClass(ItemClickEvent.class.getName());
		preLoadClass(BeforeItemClickEvent.class.getName());
		preLoadClass(PreOpenFormEventArgs.class.getName());
		preLoadClass(LoadCustomControlMetasArgs.class.getName());
		preLoadClass(CacheKeyUtil.class.getName());
		preLoadClass(DefaultDefValueProvider.class.getName());
		preLoadClass(FullTextIndexService.class.getName());
		preLoadClass(TimeService.class.getName());
		preLoadClass(UserService.class.getName());
		preLoadClass(BaseDataService.class.getName());
		preLoadClass(FormMetadataCache.class.getName());
		preLoadClass(EntityMetadataCache.class.getName());
		preLoadClass(ClientViewProxy.class.getName());
		preLoadClass(SessionManager.class.getName());
		preLoadClass(DispatchServiceHelper.class.getName());
		preLoadClass(PermissionServiceHelper.class.getName());
		preLoadClass(UserConfigServiceHelper.class.getName());
		preLoadClass(UserConfigDistributeCache.class.getName());
		preLoadClass(UserConfigQuery.class.getName());
		preLoadClass(UserConfigLocalCache.class.getName());
		preLoadClass(UserConfig.class.getName());
		// 预加载类
		preLoadClass("kd.bos.portal.util.OpenPageUtils");
		preLoadClass("kd.bos.metadata.devportal.AppReader");
		// 注册kd.bos.portal类
		TypesContainer.getOrRegister("kd.bos.portal.plugin.MyAppPlugin");
		TypesContainer.getOrRegister("kd.bos.portal.plugin.MainPagePlugin");
		TypesContainer.getOrRegister("kd.bos.portal.plugin.MainConsoleDesignerPlugin");
		TypesContainer.getOrRegister("kd.bos.portal.plugin.BizAppHomePlugin");
		TypesContainer.getOrRegister("kd.bos.portal.pluginnew.GridContainerPlugin");
		TypesContainer.getOrRegister(AppMenuInfo.class.getName());
		TypesContainer.getOrRegister("kd.bos.ext.form.container.GridContainer");

		// The route answers whether a cloud id belongs to the BOS runtime by delegating to
		// BOSRuntime.isBOSCloud, and is handed to ScheduleMonitor.
		IScheduleMqRoute schRoute = new IScheduleMqRoute() {

			@Override
			public boolean isBosCloud(String cloudId)
			{
				return BOSRuntime.isBOSCloud(cloudId);
			}
		};
		ScheduleMonitor.registerMqroute(schRoute);

		// Looked up by interface rather than by name; clearing its cache is the last step before
		// startup is logged as finished.
		ProductSettingService settingService = ServiceFactory
				.getService(ProductSettingService.class);
		settingService.clearCacheInService();
		log.info("MVCService.Started");
	}

	@Override
	public void stop()
	{

	}

	/**
	 * Builds a new ControllerScanner on each call and registers whatever it finds; any exception
	 * is logged only, as the comment below requires for framework startup.
	 */
	private void scanKWCControllers()
	{
		try
		{
			ControllerScanner controllerScanner = new ControllerScanner();
			controllerScanner.scanAndRegister();
		}
		catch (Exception exp)
		{
			// 框架服务 启动会直接完成，如果有异常,不能影响全局服务启动.
			log.error(exp);
		}
	}

	private void ksEngineStart()
	{
		try
		{
			if (Plugin.enableKingScript("EngineInitial"))
			{
				ProjectInitializerManager.initialize(System.getProperty("kingscript.env.project", ""));
			}
		}
		catch (Exception e)
		{
			log.error(e);
		}
	}

	/**
	 * Loading happens as a side effect of the registration, which is undone at once; a failing
	 * name logs only the exception message, without the stack trace, and the next preload still
	 * runs.
	 */
	private void preLoadClass(String className)
	{
		try
		{
			TypesContainer.getOrRegister(className);
			TypesContainer.removeRegister(className);
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
		}

	}
}
