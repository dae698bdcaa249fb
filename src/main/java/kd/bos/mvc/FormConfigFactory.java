/*
 * Builds the configuration map the client needs to open a form page, and decides whether the
 * current user may open it. createConfig sends the show parameter to the "FormService" of the app
 * it resolves, then records the opening user in a page cache. createConfigInCurrentAppService
 * assembles the page config and runs the product blacklist, license and form permission checks.
 * Every check that refuses puts "cancel", "errorCode" and "cancelMessage" into the same result
 * map, and the next step only tests "cancel". Root pages also get theme, tenant, language,
 * iconfont, table style and CA settings. A second group of methods walks each live session's page
 * tree in the distributed page cache and flags the stored show parameters so their rights or data
 * rights are cancelled.
 */
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.ObjLongConsumer;

import kd.bos.base.parameter.ParameterService;
import kd.bos.bill.BillShowParameter;
import kd.bos.ca.ICAConfigService;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.mc.LoginMCService;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.entity.gray.MetaGrayInfo;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.param.CustomParam;
import kd.bos.entity.param.FormConfigParam;
import kd.bos.exception.ErrorPageCode;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.framework.gray.GrayStrategy;
import kd.bos.instance.Instance;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mc.webclient.WebClientFiles;
import kd.bos.metagray.MetaGrayService;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.cache.RootPageCache;
import kd.bos.nocode.NoCodeRuntimeService;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.CheckDimObjParam;
import kd.bos.product.ProductSettingService;
import kd.bos.service.IBaseDataService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.ServiceSvcFactory;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.portal.PortalMainFormServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.session.SessionInfo;
import kd.bos.session.SessionKeys;
import kd.bos.session.SessionQuery;
import kd.bos.tenant.TenantInfo;
import kd.bos.url.UrlService;
import kd.bos.util.HttpClientUtils;
import kd.bos.utils.DbTypeConverter;
import kd.bos.utils.LogPrintUtil;
import kd.bos.utils.SecurityTypeEnum;
import kd.bos.utils.TabLayoutUtil;

public class FormConfigFactory {
   /**
    * Logger named "FormView", shared by every static method here; logging failures inside
    * createConfig are caught so they cannot stop config building.
    */
   private static final Log log = LogFactory.getLog("FormView");

   // traceSpan相关
   private static final String SPAN_TYPE_NAME = "configfactory";

   /**
    * CANCEL, ERRORCODE and CANCEL_MESSAGE form the refusal protocol: a check that denies access
    * puts all three keys into the result map, while later steps and callers test only that CANCEL
    * is non-null.
    */
   private static final String CANCEL = "cancel";
   private static final String ERRORCODE = "errorCode";
   private static final String CANCEL_MESSAGE = "cancelMessage";
   private static final String BOS_FORM_MVC = "bos-form-mvc";
   private static final String IS_USER_GUIDE = "isUserGuide";
   private static final String FORM_PAGECACHE = "form-pagecache";
   // 特殊数据权限校验开关（系统属性）
   private static final String SPECIALDATARULEDISABLE = "specialDataRuleDisable.on";
   // 是否忽略校验权限应用
   private static final String PERM_IGNORE_CHECKAPP = "PERM_IGNORE_CHECKAPP";
   public static final String ConvPageCacheKey_ConvertOperationResult = "ConvertOperationResult";
   /**
    * ICONFONT_ and MC_ICONFONT_DATA_ are placed between the cluster name and the tenant id by
    * getIconFontKey, which gives two separate iconfontcache entries per tenant: the fetched font
    * data and the raw MC config.
    */
   private static final String ICONFONT_ = "_iconfont_";
   private static final String MC_ICONFONT_DATA_ = "_mcIconfontData_";
   /**
    * Suffix of the per cluster, tenant and account key built by getTabLayoutKey.
    */
   private static final String _TABLAYOUT = "_tablayout";
   /**
    * updateTabLayout both reads this key from the result map and writes a fresh timestamp under
    * it.
    */
   private static final String MINOR_VERSION = "minorVersion";
   /**
    * picAutoHeight is the client key; PICTURE_AUTO_HEIGHT is the system custom parameter whose
    * boolean value (default false) fills it in getTableStyleMap.
    */
   private static final String PICTURE_AUTO_HEIGHT_KEY = "picAutoHeight";
   private static final String PICTURE_AUTO_HEIGHT = "PICTURE_AUTO_HEIGHT";
   /**
    * Timeout argument passed to iconfontcache.put for tab layout entries; both the seed entry and
    * the reset entry use it.
    */
   private static final int TABLAYOUT_CACHE_TIMEOUT = 36000;
   /**
    * Resolved lazily by getCaConfig on its first call and then reused; if resolving fails it stays
    * null, so the next call tries again.
    */
   private static ICAConfigService caConfigService;
   /**
    * One distributed cache region holds three kinds of entries: the raw MC iconfont config, the
    * fetched iconfont JSON and CSS URL, and the tab layout flags.
    */
   private static DistributeSessionlessCache iconfontcache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("ICONFONT", new DistributeCacheHAPolicy(true, true));

   /**
    * Maps column names of the user's bos_user_params_config record to the keys sent to the client
    * under tableSetting; for example, the value of tablerowhigh is sent as rowHeightMode.
    */
   private static Map<String, String> tableStyleColumnMap;

   static {
      // Filled once at class load and only read afterwards, by getTableStyleMap.
      tableStyleColumnMap = new HashMap<>();
      tableStyleColumnMap.put("tableisgridstriped", "isGridStriped");
      tableStyleColumnMap.put("tablevertical", "verticalBordered");
      tableStyleColumnMap.put("tabledisplaymode", "columnResizeMode");
      tableStyleColumnMap.put("tablerowhigh", "rowHeightMode");
   }

   /**
    * Turns the raw open parameter map into a show parameter and then takes the same path as the
    * overload below.
    */
   public static Map<String, Object> createConfig(Map<String, Object> openParameter) {
      FormShowParameter showParameter = FormShowParameter.createFormShowParameter(openParameter);

      return createConfig(showParameter);
   }

   /**
    * The app id is chosen in order: the service app id first; when that is blank and the request
    * is in a gray group, the plain app id; then getAppId may replace null or "bos" with
    * "bos.<bizAppNumber>".
    */
   public static Map<String, Object> createConfig(FormShowParameter showParameter) {
      try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "createConfig")) {
         String appId = showParameter.getServiceAppId();
         if (StringUtils.isBlank(appId) && AppGroupUtils.isGrayGroup()) {
            // appId为空，并且在灰度应用组中
            appId = showParameter.getAppId();
         }
         appId = getAppId(appId, showParameter);
         // Diagnostic stack logging runs only when AppGroupUtils.isOutLog is on; the loop starts
         // at index 1, skipping getStackTrace's own frame, and stops before frame 50, so a stack
         // of 80 frames logs frames 1 to 49.
         if (AppGroupUtils.isOutLog()) {
            try {
               StringBuilder sb = new StringBuilder();
               StackTraceElement[] stes = Thread.currentThread().getStackTrace();
               int size = stes.length > 50 ? 50 : stes.length;
               for (int i = 1; i < size; i++) {
                  sb.append("\n\tat ").append(stes[i]);
               }
               log.info("traceId:{}, appid:{}, showParameter.getAppId:{}, showParameter.formId:{}, stack:{}", RequestContext.get().getTraceId(), appId,
                  showParameter.getAppId(), showParameter.getFormId(), sb.toString());
            } catch (Exception e) {
               // Any failure while building the log line is swallowed so the remote config call
               // still happens.
               log.error("FormConfigFactory.createConfig log error.");
            }
         }
         // A null app id after resolution falls back to "bos"; the map returned by the remote
         // FormService is passed back unchanged.
         Map<String, Object> map = (Map<String, Object>) DispatchServiceHelper.invokeBOSService(appId == null ? "bos" : appId, "FormService", "createConfig",
            new Object[] { showParameter });
         IPageCache pageCache = new PageCache(showParameter.getPageId());
         // Key "bos_user_id_<pageId>" records which user created the page, stored as the text form
         // of the current user id.
         String cacheUserKey = String.format("bos_user_id_%s", showParameter.getPageId());
         pageCache.put(cacheUserKey, String.valueOf(RequestContext.get().getCurrUserId()));
         // The page cache is given to the current SessionManager through putPageCacheInMemory; no
         // saveChanges call is made on it here.
         SessionManager.getCurrent().putPageCacheInMemory(pageCache);
         return map;
      }
   }

   /**
    * Order matters: user settings are loaded, the show parameter builds the client config, then
    * the product blacklist, license and form permission checks run, and only a result that is not
    * cancelled gets license type, user guide, root page data and page registration. Registering
    * and saving the show parameter in the page cache is what lets visitAllPage find this page
    * later when rights are cancelled.
    */
   public static Map<String, Object> createConfigInCurrentAppService(FormShowParameter showParameter) {
      try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "createConfigInCurrentAppService")) {
         // A true "_noloadsetting_" custom parameter gives an empty settings map; any other value,
         // including none, loads the user's saved settings, and getSetting may return null when
         // none exist.
         Boolean ls = (Boolean) showParameter.getCustomParam("_noloadsetting_");

         Map<String, Object> setting;
         if (ls != null && ls) {
            setting = new HashMap<String, Object>();
         } else {
            setting = FormConfigFactory.getSetting(showParameter);
         }
         // createClientConfig can already refuse; that result goes back as is, without the
         // "setting" entry, so callers must test "cancel".
         Map<String, Object> ret = showParameter.createClientConfig(setting);
         if (ret.get(CANCEL) != null) {
            // 生成失败，返回原对象
            return ret;
         }
         // After this the blacklist, license and form checks run in that order; checkShowFormRight
         // does nothing when an earlier check has already put "cancel", so its messages never mix
         // with theirs.
         ret.put("setting", setting);

         // 屏蔽一些服务型产品的菜单和页面
         checkProductModelRight(showParameter, ret);

         // License校验
         LicenseServiceHelper.checkLicenseRight(showParameter, ret);

         // 判断表单权限
         checkShowFormRight(showParameter, ret);

         // One cancel test covers all three checks; a refused result keeps the "setting" entry but
         // gets none of the data below.
         if (ret.get(CANCEL) != null) {
            // 没有权限等信息，返回原对象
            return ret;
         }
         // licenseType, the user guide flags and root page data are only added to results that
         // were not refused.
         ret.put("licenseType", LicenseServiceHelper.getLicenseType());
         FormConfigFactory.setUserGuide(showParameter, ret);
         // A page whose id equals its root page id is a root page; the putAll sets showTrayMenu
         // from new-portal support, and the next line replaces it with whether the form differs
         // from the new portal form, compared trimmed and case-insensitively.
         if (showParameter.getPageId().equals(showParameter.getRootPageId())) {
            ret.putAll(FormConfigFactory.createRootPageConfigInfo());
            // 根页面，除了Portal页面，其余都展示导航菜单
            ret.put("showTrayMenu", !PortalMainFormServiceHelper.getNewPortalForm().equalsIgnoreCase(showParameter.getFormId().trim()));
         }

         // The page cache is fetched before registration and written and saved at the end, so a
         // refused page is never stored.
         IPageCache cache = SessionManager.getCurrent().getPageCache(showParameter.getPageId());
         // For either portal form, the session records this page as the main page of its root
         // page.
         if (PortalMainFormServiceHelper.getOldPortalForm().equalsIgnoreCase(showParameter.getFormId().trim())
            || PortalMainFormServiceHelper.getNewPortalForm().equalsIgnoreCase(showParameter.getFormId().trim())) {
            SessionManager.getCurrent().putMainPageId(showParameter.getRootPageId(), showParameter.getPageId());
         }

         // A timer listener is only registered for non-root pages whose show parameter asks for
         // it.
         if (showParameter.isListentimerElapsed() && !showParameter.getPageId().equals(showParameter.getRootPageId())) {
            ListenTimerElapsedCache.addTimerElapsedListener(showParameter.getRootPageId(), showParameter.getPageId());
         }

         // Both registrations feed the RootPageCache lookups that visitAllPage walks when rights
         // are cancelled; a page missing here is never revisited.
         RootPageCache.addPageId(showParameter.getRootPageId(), showParameter.getPageId());
         RootPageCache.addPageIdWithPid(showParameter.getRootPageId(), showParameter.getParentPageId(), showParameter.getPageId());
         // The expire time is stamped with the current epoch milliseconds before serialization, so
         // the stored copy carries the time of this call.
         showParameter.setCacheExpireTime(System.currentTimeMillis());
         // Stored under the field name "FormShowParameter", the same field name visitAllPage reads
         // back and rewrites.
         cache.put(FormShowParameter.class.getSimpleName(), showParameter.toString());

         // saveChanges writes the buffered puts; without it the stored show parameter would not
         // reach the cache.
         cache.saveChanges();

         // The "formConfigShowLang" custom parameter, when present, overrides the request language
         // sent to the client.
         Object previewLang = showParameter.getCustomParam("formConfigShowLang");
         ret.put("lang", previewLang == null ? RequestContext.get().getLang().toString() : previewLang.toString());
         // A page opened through a share id gets every control forced to view status.
         if (StringUtils.isNotBlank(showParameter.getShareId())) {
            ret.put("allFormStatus", "view");
         }
         // Runs last because it reads "formId" from the finished result and may add "minorVersion"
         // to it.
         updateTabLayout(ret);
         return ret;
      }
   }

   /**
    * Gathers per-user and per-tenant data for a root page: theme, identity, tenant and account
    * names, system parameters, notification duration, languages, hotkeys, iconfont, table style
    * and CA settings, all in one map.
    */
   public static Map<String, Object> createRootPageConfigInfo() {
      try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "createRootPageConfigInfo")) {
         Map<String, Object> ret = new HashMap<String, Object>(30);
         // userID stays 0 when the request's user id cannot be parsed; the error is logged and the
         // theme lookup continues with 0.
         Long userID = 0L;
         String userIDStr = RequestContext.get().getUserId();
         try {
            userID = Long.parseLong(userIDStr);
         } catch (Exception ex) {
            log.error(ex);
         }
         Map<String, Object> result = UserServiceHelper.getUserThemeNumAndVer(userID);
         ret.put("themeNum", result.get("themeNum"));
         ret.put("themeName", result.get("themeName"));
         ret.put("themeVer", result.get("themeVer"));
         // The theme lookup result is also cached in the "bos" app cache as JSON under
         // "theme<userID>", for example "theme0" after a parse failure.
         AppCache.get("bos").put("theme" + userID, SerializationUtils.toJsonString(result));

         ret.put("themeInfo", UserServiceHelper.getUserThemeNumAndVerNew(userID));
         // 首页显示相关
         ret.put("showTrayMenu", !ParameterService.isSupportNewPortal());
         // 增加在前端需要用的用户相关配置，场景，主题等
         RequestContext rc = RequestContext.get();
         TenantInfo tenantInfo = AccountUtils.getTenantByid(rc.getTenantId());
         Account accountInfo = AccountUtils.getAccountById(rc.getAccountId());
         ret.put("userId", rc.getUserId());
         ret.put("userOpenId", rc.getUserOpenId());
         ret.put("eid", getCurrentUserEid());
         ret.put("tenantId", tenantInfo.getId());
         ret.put("tenantName", tenantInfo.getName());

         ret.put("instanceNumber", tenantInfo.getInstanceNumber());//多节点部署，节点号
         ret.put("joinImprovement", tenantInfo.isJoinImprovement());

         // The cookie name is derived from the tenant id and the account's own account id, not
         // from the request.
         ret.put("cookieName", SessionKeys.getGlobalCookieSessionkey(tenantInfo.getId(), accountInfo.getAccountId()));
         ret.put("accountId", rc.getAccountId());
         ret.put("accountName", accountInfo.getAccountName());
         FormConfigParam configParam = SystemParamServiceHelper.getConfig();
         ret.put("sysParam", configParam);

         // showtipduration from the developer portal parameters counts seconds; only an Integer is
         // used, multiplied by 1000, so 5 becomes 5000 ms, and any other type leaves
         // notificationDuration out.
         Map<String, Object> configParams = loadDevpotalParam();
         Object durationConfig = configParams.get("showtipduration");
         if (durationConfig instanceof Integer) {
            int duration = ((Integer) durationConfig).intValue() * 1000;
            ret.put("notificationDuration", duration);
         }
         ret.put("langSetting", getLangSetting()); // 语言设置
         ret.put("domainUrl", UrlService.getDomainContextUrl());
         //处理全局快捷键
         boolean enableHotkey = Boolean.valueOf(System.getProperty("ide.globalhotkeys.enable", "true"));
         if (!enableHotkey) {
            ret.put("enableGlobalHotkeys", enableHotkey);
         }
         //处理字体图标
         Map<String, String> iconfontMap = getIconfontInfoMap();
         // iconfont and tableSetting are only added when their helper returns a non-empty map.
         if (!CollectionUtils.isEmpty(iconfontMap)) {
            ret.put("iconfont", iconfontMap);
         }
         Map<String, Object> tableStyleMap = getTableStyleMap();
         if (!CollectionUtils.isEmpty(tableStyleMap)) {
            ret.put("tableSetting", tableStyleMap);
         }
         // CA settings are merged last, so any key they share with the entries above replaces
         // them.
         ret.putAll(getCaConfig());
         return ret;
      }
   }

   /**
    * Reads the developer portal parameters for a fixed app id and view type, scoped to the root
    * org from the parameter helper service, through the parameter cache.
    */
   private static Map<String, Object> loadDevpotalParam() {
      AppParam param = new AppParam();
      param.setAppId("83bfebc800003dac");
      param.setViewType("15");
      param.setOrgId(ServiceSvcFactory.getService(IParameterHelperService.class).getParamRootOrgId());
      return SystemParamServiceHelper.loadAppParameterFromCache(param);
   }

   /**
    * User-level table styles are copied only when the user's record has tableallenable equal to
    * "true"; picAutoHeight is always added. Any exception is logged and the method returns null
    * instead of a map.
    */
   private static Map<String, Object> getTableStyleMap() {
      try {
         Map<String, Object> map = new HashMap<>(16);

         Long userId = RequestContext.get().getCurrUserId();
         QFilter filter = new QFilter("userid", "=", userId);
         DynamicObject userConfig = BusinessDataServiceHelper.loadSingleFromCache("bos_user_params_config", new QFilter[] { filter });
         if (userConfig != null) {
            Object tableallenable = userConfig.get("tableallenable");
            // Comparing toString with "true" accepts both a Boolean true and the string "true".
            if (tableallenable != null && "true".equals(tableallenable.toString())) {
               tableStyleColumnMap.forEach((key, param) -> {
                  Object value = userConfig.get(key);
                  // Null or empty column values are left out, so only styles the user has set
                  // reach the client.
                  if (value != null && StringUtils.isNotEmpty(value.toString())) {
                     map.put(param, value);
                  }
               });
            }
         }
         map.put(PICTURE_AUTO_HEIGHT_KEY, loadSystemCustomParameter(PICTURE_AUTO_HEIGHT, false));
         return map;
      } catch (Exception e) {
         log.error("getTableStyleMap error", e);
      }
      return null;
   }

   private static Map<String, Object> getCaConfig() {
      // If the lookup by class name throws, an empty map is returned and caConfigService stays
      // null, so the next root page tries again.
      if (caConfigService == null) {
         try {
            caConfigService = TypesContainer.getOrRegisterSingletonInstance("kd.bos.ca.CAConfigServiceImpl");
         } catch (Exception e) {
            log.error("CA参数获取失败", e);
            return new HashMap<String, Object>();
         }
      }
      return caConfigService.getCaConfig();
   }

   private static Map<String, String> getIconfontInfoMap() {
      //日志跟上traceId
      try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "getIconfontInfoMap")) {
         Map<String, String> map = new HashMap<String, String>(2);
         RequestContext rc = RequestContext.get();
         try {
            String iconfontData = getMcIconfontData(rc.getTenantId(), "_tenant_iconfont_config_files_");
            if (span.isRealtime()) {
               span.addTag("iconfontInfo", iconfontData);
            }
            // "null" is the marker getMcIconfontData caches when MC returned nothing, so both a
            // blank value and the marker mean no config.
            if (StringUtils.isBlank(iconfontData) || "null".equals(iconfontData)) {
               return null;
            }
            // Only the first element of the JSON list is used; its time value acts as a version
            // stamp, and dir gets a trailing slash, so "a" becomes "a/".
            List<Map<String, String>> dataList = (List<Map<String, String>>) SerializationUtils.fromJsonString(iconfontData, List.class);
            Map<String, String> dataMap = dataList.get(0);
            String time = dataMap.get("time");
            String dir = dataMap.get("dir");
            if (dir != null && !dir.endsWith("/")) {
               dir = dir + "/";
            }
            String beforeTime = "";
            Map<String, String> iconfontMapCache = new HashMap<>();
            // The cached font data is reused only when its iconfontTime equals the time from MC;
            // any new time forces a refetch.
            String iconfontStr = iconfontcache.get(getIconFontKey(ICONFONT_));
            if (iconfontStr != null) {
               iconfontMapCache = SerializationUtils.fromJsonString(iconfontStr,Map.class);
               beforeTime = iconfontMapCache.get("iconfontTime");
            }
            String json, cssUrl;
            if (StringUtils.isNotBlank(beforeTime) && beforeTime.equals(time)) {
               json = iconfontMapCache.get("iconfontJson");
               cssUrl = iconfontMapCache.get("iconfontCss");
            } else {
               // 防止字体文件缓存造成一直获取不到最新的字体文件导致样式失效
               cssUrl = "./isv/" + getISVFromWebClientFiles() + "/iconfont/" + dir + "iconfont.css?v=" + time;
               String jsonUrl = "isv/" + getISVFromWebClientFiles() + "/iconfont/" + dir + "iconfont.json?v=" + time;
               json = HttpClientUtils.get(rc.getClientFullContextPath() + jsonUrl);
               Map<String, String> iconfontMap = new HashMap<>();
               iconfontMap.put("iconfontTime", time);
               iconfontMap.put("iconfontJson", json);
               iconfontMap.put("iconfontCss", cssUrl);
               // Stored with Integer.MAX_VALUE as timeout, so the entry is only replaced when MC
               // reports a different time.
               iconfontcache.put(getIconFontKey(ICONFONT_), SerializationUtils.toJsonString(iconfontMap),  Integer.MAX_VALUE);
            }
            map.put("iconfontCssUrl", cssUrl);
            map.put("iconfontJson", json);
         } catch (Exception e) {
            log.error("获取字体图标出错", e);
         }
         return map;
      }
   }

   private static String getMcIconfontData(String tenantId, String key) throws Exception {
      // Checks the cache first; on a miss the MC fetch runs under the class lock, an empty answer
      // is stored as the "null" marker, and the value is cached for 8 hours. The fetch uses the
      // tenantId argument, while the cache key uses the request's tenant id.
      String iconFont = getIconFontKey(MC_ICONFONT_DATA_);
      String iconfontData = iconfontcache.get(iconFont);
      if (StringUtils.isEmpty(iconfontData)) {
         synchronized (FormConfigFactory.class) {
            iconfontData = LoginMCService.create().getMCData(tenantId, key);
            if (StringUtils.isEmpty(iconfontData)) {
               iconfontData = "null";
            }
            iconfontcache.put(iconFont, iconfontData, 8, TimeUnit.HOURS);
         }
      }
      return iconfontData;
   }

   private static String getIconFontKey(String key) {
      // Concatenates with no separator: cluster "c1", key "_iconfont_" and tenant "t9" give
      // "c1_iconfont_t9".
      return Instance.getClusterName() + key + RequestContext.get().getTenantId();
   }

   private static String getISVFromWebClientFiles() {
      // Starts from a built-in default ISV name, kept when there is no request context, no web
      // client files entry, or the MC call fails.
      String isv = "kingdee";
      RequestContext context = RequestContext.get();
      if (context != null) {
         LoginMCService loginMCService = LoginMCService.create();
         try {
            WebClientFiles clientFiles = loginMCService.getWebClientFiles(context.getTenantId(), "_tenant_iconfont_config_files_");
            if (clientFiles != null) {
               isv = clientFiles.getIsv();
            }
         } catch (Exception e) {
            log.error("获取ISV失败", e);
         }
      }
      return isv;
   }

   private static Map<String, Object> getLangSetting() {
      // defaultLang starts as "zh_CN" and is replaced by the number of each enabled language
      // flagged as default, so if several are flagged the last one in the list wins.
      Map<String, Object> langSetting = new HashMap<String, Object>(16);
      List<Map<String, String>> langInfo = new ArrayList<Map<String, String>>(10);
      IInteService service = ServiceFactory.getService(IInteService.class);
      List<EnabledLang> langs = service.getMultiLangEnabledLang();
      langSetting.put("defaultLang", "zh_CN");

      for (EnabledLang lang : langs) {
         Map<String, String> cn = new HashMap<String, String>(16);
         // Each language entry carries code = number, no = language code and name, in the
         // service's order.
         cn.put("code", lang.getNumber());
         cn.put("no", lang.getLangCode());
         cn.put("name", lang.getName());
         if (lang.getIsDefault()) {
            langSetting.put("defaultLang", lang.getNumber());
         }
         langInfo.add(cn);
      }
      langSetting.put("langInfo", langInfo);
      return langSetting;
   }

   private static void checkShowFormRight(FormShowParameter showParameter, Map<String, Object> ret) {
      // Skipped when the show parameter already carries a granted right or an earlier check set
      // "cancel"; otherwise the request user id is parsed as a long.
      if (!showParameter.isHasRight() && ret.get(CANCEL) == null) {
         long userId = Long.parseLong(RequestContext.get().getUserId());
         checkShowFormRightByUserID(showParameter, ret, userId);
      }
   }

   // 校验当前用户是否有打开表单的权限。
   public static void checkShowFormRightByUserID(FormShowParameter showParameter, Map<String, Object> ret, long userId) {
      // Returning without touching ret means granted; refusal always fills the three cancel keys.
      // The path resolves the business app id, lets anonymous-controlled forms through for user
      // -1, adjusts the permission item, grants entities listed in the user's gray app group, then
      // checks record-level rights when an existing primary key is given, or only the function
      // permission otherwise.
      try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "checkShowFormRightByUserID")) {

         String permItem = showParameter.getPermissionItemId();
         String entityTypeId = getEntityTypeId(showParameter);
         String appId = showParameter.getCheckRightAppId();
         String bizAppId = ""; // bizAppId 就是 应用ID
         // 是否忽略校验应用
         boolean orginalAppIdIsEmpty = false;
         // With no check-right app id, the app comes from the form's metadata biz app number, or
         // is looked up by form number when that number is blank; orginalAppIdIsEmpty later makes
         // the function check ignore the app.
         if (StringUtils.isBlank(appId)) {
            orginalAppIdIsEmpty = true;
            // 页面参数中没有校验权限用的应用id，调用公共方法获取
            FormConfig fc = FormMetadataCache.getFormConfig(entityTypeId);// 获取FormConfig对象
            // 获取业务应用
            if (StringUtils.isBlank(fc.getBizAppNumber())) {
               // 元数据中业务应用未设置，查询应用服务获取处理
               bizAppId = BizAppServiceHelp.getAppIdByFormNum(entityTypeId);
            } else {
               bizAppId = BizAppServiceHelp.getAppIdByAppNumber(fc.getBizAppNumber());
            }
         } else {
            // With an explicit app id, an unknown app or a failed all-user-app check
            // (isNeedResetAppId) refuses with 403 and the invalid address message, before any
            // permission lookup.
            AppInfo appInfo = AppMetadataCache.getAppInfo(appId);
            if (span.isRealtime()) {
               span.addTag("appId", appId);
               span.addTag("pageId", showParameter.getPageId());
               span.addTag("rootPageId", showParameter.getRootPageId());
               span.addLocaleTag("appInfo", appInfo == null ? "" : SerializationUtils.toJsonString(appInfo));
            }
            boolean isNeedResetAppId = isNeedResetAppId(span, showParameter, appInfo);
            if (isNeedResetAppId || appInfo == null) {
               // 当前网址中的应用不合法时，禁止访问
               String permForbidStr = ResManager.loadKDString("当前网址无效，无法访问。请调整表单对应的应用参数再试。", "FormConfigFactory_14", BOS_FORM_MVC);
               ret.put(CANCEL, Boolean.TRUE);
               ret.put(ERRORCODE, ErrorPageCode.ERROR_403);
               ret.put(CANCEL_MESSAGE, permForbidStr);
               return;
            }
            bizAppId = appInfo.getId();
         }
         // These tags are added even when the span is not realtime, unlike the guarded ones above.
         span.addTag("entityTypeId", entityTypeId);
         span.addTag("bizAppId", bizAppId);
         span.addTag("permItem", permItem);
         PermissionControlType permControlType = EntityMetadataCache.getPermissionControlType(entityTypeId);
         // The anonymous user id -1 passes without checks only when the entity's permission
         // control type allows anonymous users.
         if (userId == -1L && permControlType != null && permControlType.isAnonymousUserControl()) {
            return;
         }
         // From here the adjusted permission item is used for every check and message below.
         permItem = getCheckPermItem(showParameter, permControlType, entityTypeId, permItem);
         // userAppGroup校验表单授权
         Map<String, String> map = GrayStrategy.getUserAppGroup(RequestContext.get().getUserId(), RequestContext.get().getAccountId());
         String appgroup = map.get(appId);
         if (appgroup != null) {
            MetaGrayService mgs = new MetaGrayService();
            List<MetaGrayInfo> list = mgs.getGrayInfoByGroup(appgroup);
            if (!CollectionUtils.isEmpty(list)) {
               for (MetaGrayInfo mg : list) {
                  if (entityTypeId.equals(mg.getNumber())) {
                     //有权限
                     return;
                  }
               }
            }
         }
         Object pkId = null;
         // Only bill pages carry a primary key; it is converted to the DB type of the entity's
         // primary key, and a key with no stored record is dropped so the plain function check
         // below is used.
         if (showParameter instanceof BillShowParameter) {
            BillShowParameter billParam = (BillShowParameter) showParameter;
            String entityId = billParam.getFormConfig().getEntityTypeId();
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
            int dbType = entityType.getPrimaryKey().getDbType();
            pkId = DbTypeConverter.safeConvert(dbType, billParam.getPkId());
            //表单打开，表单权限判断不存在的id时，页面config直接放行
            if (pkId != null) {
               boolean exists = QueryServiceHelper.exists(entityTypeId, pkId);
               if (!exists) {
                  pkId = null;
               }
            }
         }
         // The app is ignored in function checks when no check-right app id was given or the
         // PERM_IGNORE_CHECKAPP custom parameter is true.
         boolean ignoreCheckAppEnable = orginalAppIdIsEmpty
            || (showParameter.getCustomParam(PERM_IGNORE_CHECKAPP) != null && (boolean) showParameter.getCustomParam(PERM_IGNORE_CHECKAPP));
         if (pkId != null) {
            //需要校验pkId对应的单据数据维度权限
            boolean hasFunPerm = true;
            // The system property "bos_perm_CheckFunPermWithDim" (default true) chooses the
            // dimension-aware function check; both helpers fill the cancel keys themselves on
            // refusal.
            boolean checkFunPermWithDimFlag = Boolean.parseBoolean(System.getProperty("bos_perm_CheckFunPermWithDim", "true"));
            if (checkFunPermWithDimFlag) {
               hasFunPerm = checkFunPermWithDim(ignoreCheckAppEnable, ret, userId, bizAppId, entityTypeId, permItem, pkId);//按维度权限判断功能权限
            } else {
               hasFunPerm = checkFunPermWithoutDim(ignoreCheckAppEnable, ret, userId, bizAppId, entityTypeId, permItem);//按历史逻辑，判断功能权限
            }
            if (!hasFunPerm) {
               return;
            }

            // The data rule is matched against a single filter id = pkId; refusal uses the data
            // rule message, which writes no security log.
            QFilter[] qfilters = new QFilter[1];
            qfilters[0] = new QFilter("id", "=", pkId);
            PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
            boolean matchDataRuleFlag = permissionService.matchDataRule(userId, bizAppId, entityTypeId, permItem, qfilters);
            if (!matchDataRuleFlag) {
               ret.put(CANCEL, Boolean.TRUE);
               ret.put(ERRORCODE, ErrorPageCode.ERROR_403);
               ret.put(CANCEL_MESSAGE, getDataPermForbidMessage(permItem, entityTypeId));
               return;//无数据权限直接返回
            }

            //是否校验特殊数据权限
            Boolean checkSpecialDataRule = showParameter.getCustomParam("checkSpecialDataRule") == null ? false
               : (Boolean) showParameter.getCustomParam("checkSpecialDataRule");
            boolean specialDataRuleDisable = Boolean.parseBoolean(System.getProperty(SPECIALDATARULEDISABLE, "false"));
            if (!specialDataRuleDisable && !checkSpecialDataRule) {
               return;
            }
            //进行特殊数据权限校验
            boolean matchSpecialDataPermFlag = matchSpecialDataRule(permItem, entityTypeId, bizAppId, pkId, permissionService);
            if (!matchSpecialDataPermFlag) {
               ret.put(CANCEL, Boolean.TRUE);
               ret.put(ERRORCODE, ErrorPageCode.ERROR_403);
               ret.put(CANCEL_MESSAGE, getSpecialDataPermForbidMessage(permItem, entityTypeId));
               return;//无特殊数据权限直接返回
            }
         } else {
            //校验单据是否有功能权限
            boolean hasFunPerm = checkFunPermWithoutDim(ignoreCheckAppEnable, ret, userId, bizAppId, entityTypeId, permItem);
            if (hasFunPerm) {
               return;
            }
         }
      }
   }

   //根据维度权限，判断有无功能权限
   public static boolean checkFunPermWithDim(boolean ignoreCheckAppEnable, Map<String, Object> ret, long userId, String bizAppId, String entityTypeId, String permItem, Object pkId) {
      // When the app is ignored, an empty app id is passed to the batch check. Three cases fall
      // back to checkFunPermWithoutDim: the entity is under base data control, the permission
      // service returns no dimension parameters for the key, or the dimension org is null or -1.
      String checkPermAppId = bizAppId;
      if (ignoreCheckAppEnable) {
         checkPermAppId = "";
      }
      IBaseDataService bdServ = ServiceFactory.getService(IBaseDataService.class);
      Boolean checkBaseDataCtrl = bdServ.checkBaseDataCtrl(entityTypeId);
      if (Boolean.TRUE.equals(checkBaseDataCtrl)) {
         //走历史的判断逻辑
         return checkFunPermWithoutDim(ignoreCheckAppEnable, ret, userId, bizAppId, entityTypeId, permItem);
      }
      // A one-element set, since only one record is being opened.
      Set<Object> pkIdSet = new HashSet<>(1);
      pkIdSet.add(pkId);
      PermissionService permServ = ServiceFactory.getService(PermissionService.class);
      Map<Object, CheckDimObjParam> pkCheckDimObjParamMap = permServ.getPkCheckDimObjParamMap(entityTypeId, pkIdSet);
      if (pkCheckDimObjParamMap == null || pkCheckDimObjParamMap.isEmpty()) {
         return checkFunPermWithoutDim(ignoreCheckAppEnable, ret, userId, bizAppId, entityTypeId, permItem);
      }
      // Only the first parameter's dimension org is examined; the map was built from a single key,
      // so it describes that record.
      CheckDimObjParam onlyOneParam = pkCheckDimObjParamMap.values().iterator().next();
      Long dimensionOrg = onlyOneParam.getDimensionOrg();
      if (dimensionOrg == null || dimensionOrg == -1) {
         return checkFunPermWithoutDim(ignoreCheckAppEnable, ret, userId, bizAppId, entityTypeId, permItem);
      }
      List<CheckDimObjParam> checkDimObjParamList = new ArrayList<>(pkCheckDimObjParamMap.values());
      List<CheckDimObjParam> funPermCheckResultList = permServ.checkPermissionBatch(userId, checkPermAppId, entityTypeId, permItem, checkDimObjParamList);
      // An empty returned list counts as granted; null or any element counts as refused and fills
      // the cancel keys.
      boolean hasPerm = funPermCheckResultList != null && funPermCheckResultList.isEmpty();
      if (!hasPerm) {
         ret.put(CANCEL, Boolean.TRUE);
         ret.put(ERRORCODE, ErrorPageCode.ERROR_403);
         ret.put(CANCEL_MESSAGE, getPermForbidMessage(permItem, entityTypeId, bizAppId));
      }
      return hasPerm;
   }

   //不考虑单据的数据维度权限，从功能权限点上判断
   private static boolean checkFunPermWithoutDim(boolean ignoreCheckAppEnable, Map<String, Object> ret, long userId, String bizAppId, String entityTypeId, String permItem) {
      // When the app is ignored, the permission is checked by entity only, and an empty result map
      // leaves hasPerm false; otherwise it is checked against bizAppId. Refusal fills the cancel
      // keys and writes a security log through getPermForbidMessage.
      boolean hasPerm = false;
      if (ignoreCheckAppEnable) {
         // 调用权限新接口，判断和指定的权限点和指定的标识。
         Set<String> pPermItems = new HashSet<>(1);
         pPermItems.add(permItem);
         Map<String, Boolean> resultMap = PermissionServiceHelper.checkMultiPermItemInfos(userId, entityTypeId, pPermItems, false);
         if (!CollectionUtils.isEmpty(resultMap)) {
            hasPerm = resultMap.get(permItem);
         }
      } else {
         // 普通表单权限校验
         hasPerm = PermissionServiceHelper.hasSpecificPerm(userId, bizAppId, entityTypeId, permItem);
      }
      if (!hasPerm) {
         ret.put(CANCEL, Boolean.TRUE);
         ret.put(ERRORCODE, ErrorPageCode.ERROR_403);
         ret.put(CANCEL_MESSAGE, getPermForbidMessage(permItem, entityTypeId, bizAppId));
      }
      return hasPerm;
   }

   // 取消用户特殊数据权限
   public static void cancelShowFormDataRights(List<Long> userIds) {
      // Flags every visited list page with setCancelDataRight(true); visitAllPage only visits
      // pages with a permission item and writes each one back. The list only feeds the count in
      // the log line.
      try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "cancelShowFormDataRights")) {
         List<FormShowParameter> list = new ArrayList<FormShowParameter>();
         visitAllPage(userIds, (showParameter, userId) -> {
            if (showParameter instanceof ListShowParameter) {
               list.add(showParameter);
               showParameter.setCancelDataRight(true);
            }
         });
         log.info("【cancelShowFormDataRights】 total FormShowParameter: useIds count {}, 【cancelShowFormDataRights】 total FormShowParameter {}", userIds.size(), list.size());
      }
   }

   // 取消用户特殊数据权限
   public static void cancelShowFormDataRightsByAllUser(List<Map<String, String>> entityIds) {
      // All users means the deduplicated user ids of every session in the current account.
      List<Long> userIds = getAllUserIds();
      cancelShowFormDataRights(userIds, entityIds);
   }

   // 取消用户特殊数据权限
   public static void cancelShowFormDataRights(List<Long> userIds, List<Map<String, String>> entityIds) {
      // Empty entity or user lists make the call a no-op, before any span is opened.
      if (CollectionUtils.isEmpty(entityIds)) {
         return;
      }

      if (CollectionUtils.isEmpty(userIds)) {
         return;
      }

      try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "cancelShowFormDataRights")) {
         // 转换为key value形式
         Set<String> set = new HashSet<>(entityIds.size());
         for (Map<String, String> entityId : entityIds) {
            for (Map.Entry<String, String> keyValue : entityId.entrySet()) {
               String key = keyValue.getKey() + "|" + keyValue.getValue();
               set.add(key);
            }
         }

         List<FormShowParameter> list = new ArrayList<FormShowParameter>();
         visitAllPage(userIds, (showParameter, userId) -> {
            if (showParameter instanceof ListShowParameter) {

               // The entity id and business app id are resolved the same way as in
               // checkShowFormRightByUserID and checkProductModelRight.
               String entityId = getEntityTypeId(showParameter);

               String appId = showParameter.getCheckRightAppId();

               String bizAppId;
               if (StringUtils.isBlank(appId)) {
                  // 页面参数中没有校验权限用的应用id，调用公共方法获取
                  FormConfig fc = FormMetadataCache.getFormConfig(entityId);// 获取FormConfig对象
                  // 获取业务应用
                  if (StringUtils.isBlank(fc.getBizAppNumber())) {
                     // 元数据中业务应用未设置，查询应用服务获取处理
                     bizAppId = BizAppServiceHelp.getAppIdByFormNum(entityId);
                  } else {
                     bizAppId = BizAppServiceHelp.getAppIdByAppNumber(fc.getBizAppNumber());
                  }
               } else {
                  // An explicit check-right app id is turned into the app's own id through the
                  // metadata cache.
                  bizAppId = AppMetadataCache.getAppInfo(appId).getId();
               }

               String key = bizAppId + "|" + entityId;
               if (set.contains(key)) {
                  list.add(showParameter);
                  showParameter.setCancelDataRight(true);
               }
            }
         });
         log.info("【cancelShowFormDataRights】 total FormShowParameter: useIds count " + userIds.size() + " entityids count " + entityIds.size() + "【cancelShowFormDataRights】 total FormShowParameter:" + list.size());
      }
   }

   // 取消用户所有权限。
   public static void cancelShowFormRights(List<Long> userIds) {
      // Every visited page is counted; cancelRight is set to 1 only when it is 0, so any other
      // value already stored is kept.
      try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "cancelShowFormRights")) {
         List<FormShowParameter> list = new ArrayList<FormShowParameter>();
         visitAllPage(userIds, (formShowParameter, userId) -> {
            list.add(formShowParameter);
            if (formShowParameter.getCancelRight() == 0) {
               formShowParameter.setCancelRight(1);
            }
         });
         log.info("【cancelShowFormRights】 total FormShowParameter:" + list.size());
      }
   }

   private static void visitAllPage(List<Long> userIds, ObjLongConsumer<FormShowParameter> consumer) {
      // Path: user, then that user's sessions, root pages, page ids, and finally the stored show
      // parameter JSON in the form-pagecache region "<accountId>.pagecache.<pageId>". Users
      // without a session are skipped, and a root page whose page id lookup throws is skipped.
      if (CollectionUtils.isEmpty(userIds)) {
         return;
      }
      // The list is non-empty past the guard, so reading element 0 for the log is valid.
      log.info("【visitAllPage】 user count:" + userIds.size() + " user[0]=" + userIds.get(0));

      Map<Long, List<SessionInfo>> mapUserSession = getAllUserSession();

      DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(FORM_PAGECACHE, new DistributeCacheHAPolicy(true, true));
      String accountId = CacheKeyUtil.getAcctId();
      for (Long userId : userIds) {
         if (!mapUserSession.containsKey(userId)) {
            continue;
         }

         for (SessionInfo sessionInfo : mapUserSession.get(userId)) {
            List<String> rootPageList = RootPageCache.getRootPageIds(sessionInfo.getGloableSessionId());

            for (String rootPage : rootPageList) {
               List<String> pageIds = null;
               try {
                  pageIds = RootPageCache.getPageIds(rootPage);
               } catch (Exception ex) {
                  continue;
               }
               for (String pageId : pageIds) {
                  String regionKey = accountId + ".pagecache." + pageId;
                  String formShowParamterKey = FormShowParameter.class.getSimpleName();
                  String parameter = (String) cache.get(regionKey, formShowParamterKey);
                  if (StringUtils.isNotBlank(parameter)) {
                     FormShowParameter formShowParameter = FormShowParameter.fromJsonString(parameter);
                     // endInit runs after deserialization and before the consumer sees the
                     // parameter.
                     formShowParameter.endInit();
                     // Only pages with a permission item reach the consumer; each one is written
                     // back with a fresh page cache timeout in seconds, whether or not the
                     // consumer changed it.
                     if (StringUtils.isNotEmpty(formShowParameter.getPermissionItemId())) {
                        consumer.accept(formShowParameter, userId);
                        cache.put(regionKey, formShowParamterKey, FormShowParameter.toJsonString(formShowParameter), CacheKeyUtil.getPageCacheKeyTimeout(), TimeUnit.SECONDS);
                     }
                  }
               }
            }
         }
      }
   }

   private static Map<Long, List<SessionInfo>> getAllUserSession() {
      // Groups the current account's sessions by user id, parsed as a long; a user with several
      // sessions gets several entries in one list.
      List<SessionInfo> sessionIds = SessionQuery.getUserSessions(RequestContext.get().getAccountId());
      Map<Long, List<SessionInfo>> mapUserSession = new HashMap<Long, List<SessionInfo>>();
      for (SessionInfo sessionInfo : sessionIds) {
         Long userId = Long.parseLong(sessionInfo.getUserId());
         List<SessionInfo> list;
         if (!mapUserSession.containsKey(userId)) {
            list = new ArrayList<SessionInfo>();
            mapUserSession.put(userId, list);
         } else {
            list = mapUserSession.get(userId);
         }

         list.add(sessionInfo);
      }
      return mapUserSession;
   }

   // 获得的所有用户ids
   private static List<Long> getAllUserIds() {
      // A set removes duplicates, so a user with three sessions appears once; the resulting order
      // follows the HashSet.
      List<SessionInfo> sessionIds = SessionQuery.getUserSessions(RequestContext.get().getAccountId());
      Set<Long> userIdSet = new HashSet<Long>(128);
      // 去重得到user列表。
      for (SessionInfo sessionInfo : sessionIds) {
         Long userId = Long.parseLong(sessionInfo.getUserId());
         userIdSet.add(userId);
      }
      return new ArrayList<Long>(userIdSet);
   }

   // 校验当前实体是否达到最大数据量上限
   @SuppressWarnings("unused")
   private static boolean checkEntityMaxData(String entityTypeId) {
      boolean ifMaxData = false;
      // 获取单据信息
      String tableName = EntityMetadataCache.getDataEntityType(entityTypeId).getAlias();
      // 能查出来则该实体也能查出license
      if (StringUtils.isNotEmpty(tableName)) {
         return LicenseServiceHelper.checkEntityMaxData(entityTypeId);
      }
      return ifMaxData;
   }

   // 实体ID
   private static String getEntityTypeId(FormShowParameter showParameter) {
      // Lists with a bill form id use that bill form's entity type id; lists without one use their
      // own form id; bill and mobile pages use their form config's entity type id; any other page
      // uses its form id.
      String entityTypeId = null;
      if (showParameter instanceof ListShowParameter) {// 列表显示，单据列表还是F7？双开引用单据
         String formId = ((ListShowParameter) showParameter).getBillFormId();
         // 未设置父页面打开单据的formId，直接取列表的formId
         if (StringUtils.isBlank(formId)) {
            entityTypeId = showParameter.getFormId();
         } else {
            entityTypeId = FormMetadataCache.getFormConfig(formId).getEntityTypeId();
         }
      } else if (showParameter instanceof BillShowParameter || showParameter instanceof MobileFormShowParameter) {

         entityTypeId = showParameter.getFormConfig().getEntityTypeId();

      } else {// 其他页面直接取formId
         entityTypeId = showParameter.getFormId();
      }
      return entityTypeId;
   }

   // Form Id
   private static String getFormId(FormShowParameter showParameter) {
      // Unlike getEntityTypeId, a list's bill form id is returned as is, not mapped to an entity
      // type id.
      String formId = null;
      if (showParameter instanceof ListShowParameter) {// 列表显示，单据列表还是F7？双开引用单据
         formId = ((ListShowParameter) showParameter).getBillFormId();
         if (StringUtils.isBlank(formId)) {
            formId = showParameter.getFormId();
         }
      } else {
         formId = showParameter.getFormId();
      }

      return formId;
   }

   // 权限项名称
   private static String getPermItemNameById(String permItemId) {
      // Loads only the "name" field of perm_permitem by id from the cache; a load failure is
      // logged as a warning and, like a missing record or name, gives "".
      DynamicObject permitem = null;
      try {
         permitem = BusinessDataServiceHelper.loadSingleFromCache(permItemId, "perm_permitem", "name");
      } catch (Exception e) {
         log.warn(e);
      }
      if (null == permitem) {
         return "";
      }

      ILocaleString nameLs = permitem.getLocaleString("name");

      if (nameLs != null) {
         return nameLs.getLocaleValue();
      } else {
         return "";
      }

   }

   // 功能权限不足提示文字
   private static String getPermForbidMessage(String permItem, String formId, String bizAppId) {
      // Three message variants chosen by the permission item; only the last one includes the
      // item's own name. Each call also writes an over-permission security log with org 0, so
      // buildLogInfo uses the request's org, and status "0".
      FormConfig config = FormMetadataCache.getFormConfig(formId);// 获取FormConfig对象
      String formName = config.getCaption().toString(); // 显示标题
      String permForbid = "";
      MultiLangEnumBridge opName = null;
      String opKey = "";
      if ("47156aff000000ac".equals(permItem)) {
         permForbid = String.format(ResManager.loadKDString("无“%1$s”的“新增”权限，请联系管理员。", "FormConfigFactory_6", BOS_FORM_MVC), formName);
         opName = new MultiLangEnumBridge("新增", "FormConfigFactory_9", BOS_FORM_MVC);
         opKey = "new";
      } else if ("4715a0df000000ac".equals(permItem)) {
         permForbid = String.format(ResManager.loadKDString("无“%1$s”的“修改”权限，请联系管理员。", "FormConfigFactory_7", BOS_FORM_MVC), formName);
         opName = new MultiLangEnumBridge("修改", "FormConfigFactory_10", BOS_FORM_MVC);
         opKey = "modify";
      } else {
         String permItemName = getPermItemNameById(permItem);
         permForbid = String.format(ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。", "FormConfigFactory_8", BOS_FORM_MVC), formName, permItemName);
         opName = new MultiLangEnumBridge("查询", "FormConfigFactory_11", BOS_FORM_MVC);
         opKey = "query";
      }
      LogPrintUtil.writeLog(SecurityTypeEnum.OVERPERMISSION, buildLogInfo(permForbid, 0L, bizAppId, formId, opKey, opName, "0"));
      return permForbid;
   }

   /**
    * An org id that is null or 0 is replaced by the request's org id, so the 0L passed by the
    * message builders gives the request org; time comes from TimeService, client type and IP from
    * the request context.
    */
   private static AppLogInfo buildLogInfo(String msg, Long orgId, String bizAppId, String entityId, String opKey, MultiLangEnumBridge opName, String status) {
      OpLogAppInfo logInfo = new OpLogAppInfo();
      logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
      logInfo.setBizAppID(bizAppId);
      logInfo.setBizObjID(entityId);
      if (orgId == null || Long.compare(0, orgId) == 0) {
         logInfo.setOrgID(RequestContext.get().getOrgId());
      } else {
         logInfo.setOrgID(orgId);
      }
      TimeService timeService = new TimeService();
      logInfo.setOpTime(timeService.getCurrentSystemTime());
      logInfo.setClientType(RequestContext.get().getClient());
      logInfo.setClientIP(RequestContext.get().getLoginIP());
      logInfo.setOpName(opKey, opName);
      logInfo.setOpDescription(msg);
      logInfo.setStatus(status);
      return logInfo;
   }

   // 数据权限不足提示文字
   private static String getDataPermForbidMessage(String permItem, String formId) {
      // Picks the operation name by permission item and, unlike getPermForbidMessage, writes no
      // security log.
      FormConfig config = FormMetadataCache.getFormConfig(formId); // 获取FormConfig对象
      String formName = config.getCaption().toString(); // 显示标题
      String permForbid = "";
      String operateName = "";
      if ("47156aff000000ac".equals(permItem)) {
         operateName = ResManager.loadKDString("新增", "FormConfigFactory_9", BOS_FORM_MVC);
      } else if ("4715a0df000000ac".equals(permItem)) {
         operateName = ResManager.loadKDString("修改", "FormConfigFactory_10", BOS_FORM_MVC);
      } else {
         operateName = ResManager.loadKDString("查询", "FormConfigFactory_11", BOS_FORM_MVC);
      }
      permForbid = String.format(ResManager.loadKDString("很抱歉。您没有【%1$s】【%2$s】的数据规则权限，请联系管理员。", "FormConfigFactory_12", BOS_FORM_MVC), operateName, formName);
      return permForbid;
   }

   // 匹配特殊数据权限(取数，判断对应的id是否存在于取数结果中
   private static boolean matchSpecialDataRule(String permItem, String entityTypeId, String bizAppId, Object pkId, PermissionService permissionService) {
      // The operation key is "modify" only for 4715a0df000000ac and "view" for every other item;
      // with no rule filter the record passes, otherwise it must exist under both the rule filter
      // and id = pkId.
      StringBuilder sbNotMatchTips = new StringBuilder();
      String operationKey = "view";
      if ("4715a0df000000ac".equals(permItem)) {
         operationKey = "modify";
      }
      QFilter specialDataPermFilter = permissionService.getOperationRuleFilter(bizAppId, entityTypeId, operationKey, sbNotMatchTips);
      //没有特殊数据规则直接放行
      if (specialDataPermFilter != null) {
         List<QFilter> allFilterList = new ArrayList<>();
         allFilterList.add(specialDataPermFilter);
         allFilterList.add(new QFilter("id", "=", pkId));
         return QueryServiceHelper.exists(entityTypeId, allFilterList.toArray(new QFilter[0]));
      }
      return true;
   }

   // 特殊数据权限不足提示文字
   private static String getSpecialDataPermForbidMessage(String permItem, String formId) {
      // Only two variants: 4715a0df000000ac gives the modify wording, every other item the query
      // wording.
      FormConfig config = FormMetadataCache.getFormConfig(formId); // 获取FormConfig对象
      String formName = config.getCaption().toString(); // 显示标题
      String permForbid = "";
      String operateName = "";
      if ("4715a0df000000ac".equals(permItem)) {
         operateName = ResManager.loadKDString("修改", "FormConfigFactory_10", BOS_FORM_MVC);
      } else {
         operateName = ResManager.loadKDString("查询", "FormConfigFactory_11", BOS_FORM_MVC);
      }
      permForbid = String.format(ResManager.loadKDString("很抱歉。您没有【%1$s】【%2$s】的特殊数据权限，请联系管理员。", "FormConfigFactory_13", BOS_FORM_MVC), operateName, formName);
      return permForbid;
   }

   private static void setUserGuide(FormShowParameter showParameter, Map<String, Object> ret) {
      // No user guide on the form means no guide keys at all. The guide setting is stored under
      // "<userGuide>.guidesetting"; when it is blank or names another form id the guide is shown,
      // and when it names this form isUserGuide is false.
      String userGuide = showParameter.getFormConfig().getUserGuide();
      if (null == userGuide) {
         return;
      }
      String guideSetting = getSetting(userGuide + ".guidesetting");

      if (StringUtils.isBlank(guideSetting)) {
         ret.put(IS_USER_GUIDE, Boolean.TRUE);
         ret.put("userGuide", userGuide);
      } else {
         @SuppressWarnings("unchecked")
         Map<String, Object> setMap = (Map<String, Object>) SerializationUtils.fromJsonString(guideSetting, Map.class);
         if (!setMap.get("formId").toString().equals(showParameter.getFormId())) {
            ret.put(IS_USER_GUIDE, Boolean.TRUE);
            ret.put("userGuide", userGuide);
         } else {
            ret.put(IS_USER_GUIDE, Boolean.FALSE);
         }
      }
   }

   /**
    * 读取用户配置到Setting中
    */
   @SuppressWarnings("unchecked")
   private static Map<String, Object> getSetting(FormShowParameter showParameter) {
      // Reads three user settings: the show parameter's setting key, "<formId>F7Setting" and
      // "<formId>DiagLogSizeSetting". All blank returns null; otherwise they are merged in that
      // order, so a key in a later setting replaces the same key from an earlier one.
      long userId = Long.parseLong(RequestContext.get().getUserId());
      String formSetting = UserConfigServiceHelper.getSetting(userId, showParameter.getSettingKey());
      String F7Setting = UserConfigServiceHelper.getSetting(userId, getSettingKey(showParameter, "F7Setting"));
      String diagLogSizeSetting = UserConfigServiceHelper.getSetting(userId, getSettingKey(showParameter, "DiagLogSizeSetting"));
      if (StringUtils.isBlank(formSetting) && StringUtils.isBlank(F7Setting) && StringUtils.isBlank(diagLogSizeSetting)) {
         return null;
      } else {
         Map<String, Object> settingMap = new HashMap<String, Object>();
         if (!StringUtils.isBlank(formSetting)) {
            Map<String, Object> formMap = (Map<String, Object>) SerializationUtils.fromJsonString(formSetting, Map.class);
            settingMap.putAll(formMap);
         }
         if (!StringUtils.isBlank(F7Setting)) {
            Map<String, Object> baseDataMap = (Map<String, Object>) SerializationUtils.fromJsonString(F7Setting, Map.class);
            settingMap.putAll(baseDataMap);
         }
         if (!StringUtils.isBlank(diagLogSizeSetting)) {
            Map<String, Object> diagLogSizeMap = (Map<String, Object>) SerializationUtils.fromJsonString(diagLogSizeSetting, Map.class);
            settingMap.putAll(diagLogSizeMap);
         }

         return settingMap;
      }
   }

   private static String getSettingKey(FormShowParameter showParameter, String key) {
      // Plain concatenation with no separator: form "bd_x" and "F7Setting" give "bd_xF7Setting".
      String formId = showParameter.getFormId();
      return formId + key;
   }

   private static String getSetting(String key) {
      // Reads a setting for the request's user, whose id must parse as a long.
      return UserConfigServiceHelper.getSetting(Long.parseLong(RequestContext.get().getUserId()), key);
   }

   private static String getCurrentUserEid() {
      // Returns "" when the current user's record is not found in the cache.
      DynamicObject userObj = BusinessDataServiceHelper.loadSingleFromCache(Long.parseLong(RequestContext.get().getUserId()), "bos_user", "eid");
      if (userObj == null) {
         return "";
      }
      return userObj.getString("eid");
   }

   private static void putConfigCSRFToken(Map<String, Object> ret) {
      String kdCsrfToken = kd.bos.session.SessionManager.getCSRFTokenValue(RequestContext.get().getGlobalSessionId());
      if (kd.bos.util.StringUtils.isNotEmpty(kdCsrfToken))
         ret.put("kd-csrf-token", kdCsrfToken);
   }

   // 根据产品模式匹配表单黑名单（校验当前表单是否在黑名单中）
   private static void checkProductModelRight(FormShowParameter showParameter, Map<String, Object> ret) {
      try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "checkProductModelRight")) {
         // Only the entity type id is compared with the product blacklist; bizAppId and permItem
         // are resolved just to shape the message and the security log. A null or empty blacklist
         // refuses nothing.
         String entityTypeId = getEntityTypeId(showParameter);

         String appId = showParameter.getCheckRightAppId();
         String permItem = showParameter.getPermissionItemId();
         String bizAppId;
         if (StringUtils.isBlank(appId)) {
            // 页面参数中没有校验权限用的应用id，调用公共方法获取
            FormConfig fc = FormMetadataCache.getFormConfig(entityTypeId);// 获取FormConfig对象
            // 获取业务应用
            if (StringUtils.isBlank(fc.getBizAppNumber())) {
               // 元数据中业务应用未设置，查询应用服务获取处理
               bizAppId = BizAppServiceHelp.getAppIdByFormNum(entityTypeId);
            } else {
               bizAppId = BizAppServiceHelp.getAppIdByAppNumber(fc.getBizAppNumber());
            }
         } else {
            // An explicit check-right app id is turned into the app's own id through the metadata
            // cache.
            bizAppId = AppMetadataCache.getAppInfo(appId).getId();
         }
         if (span.isRealtime()) {
            span.addTag("formId", entityTypeId);
            span.addTag("bizAppId", bizAppId);
            span.addTag("permItem", permItem);
         }
         ProductSettingService productSettingService = ServiceFactory.getService(ProductSettingService.class);
         List<String> formBlackList = productSettingService.getFormBlackList();
         if (formBlackList != null && !formBlackList.isEmpty()) {
            if (StringUtils.isNotBlank(entityTypeId) && formBlackList.contains(entityTypeId)) {
               ret.put(CANCEL, Boolean.TRUE);
               ret.put(ERRORCODE, ErrorPageCode.ERROR_403);
               ret.put(CANCEL_MESSAGE, getProductModelForbidMessage(permItem, entityTypeId, bizAppId));
            }
         }
      }
   }

   // productModel 产品模式 提示文字
   private static String getProductModelForbidMessage(String permItem, String formId, String bizAppId) {
      // The message text is fixed; the permission item only chooses the operation name and key
      // written to the security log.
      String productModelMsg = ResManager.loadKDString("访问页面失败，当前版本不支持该功能，请更换产品模式。", "FormConfigFactory_0", BOS_FORM_MVC);

      MultiLangEnumBridge opName = null;
      String opKey = "";
      if ("47156aff000000ac".equals(permItem)) {
         opName = new MultiLangEnumBridge("新增", "FormConfigFactory_9", BOS_FORM_MVC);
         opKey = "new";
      } else if ("4715a0df000000ac".equals(permItem)) {
         opName = new MultiLangEnumBridge("修改", "FormConfigFactory_10", BOS_FORM_MVC);
         opKey = "modify";
      } else {
         opName = new MultiLangEnumBridge("查询", "FormConfigFactory_11", BOS_FORM_MVC);
         opKey = "query";
      }
      LogPrintUtil.writeLog(SecurityTypeEnum.OVERPERMISSION, buildLogInfo(productModelMsg, 0L, bizAppId, formId, opKey, opName, "0"));
      return productModelMsg;
   }

   private static String getAppId(String appId, FormShowParameter showParameter) {
      // Only null or "bos" is replaced. The form config comes from the show parameter, or is
      // loaded by form id (a list's bill form id when set); a non-blank biz app number gives
      // "bos.<number>", so "fi" becomes "bos.fi", otherwise the input comes back unchanged.
      if (appId == null || "bos".equals(appId)) {
         FormConfig formConfig = showParameter.getFormConfig();
         String formId=showParameter.getFormId();
         if(formConfig==null){
            if (showParameter instanceof ListShowParameter) {
               String billFormId =((ListShowParameter)showParameter).getBillFormId();
               if(StringUtils.isNotBlank(billFormId)){
                  formId = billFormId;
               }
            }
            if(StringUtils.isNotBlank(formId)){
               formConfig = FormMetadataCache.getFormConfig(formId);
            }
         }
         String bizAppNumber = formConfig == null ? "" : formConfig.getBizAppNumber();
         if (StringUtils.isNotBlank(bizAppNumber)) {
            appId = String.format("%s.%s", "bos", bizAppNumber);
         }
      }

      return appId;
   }

   private static void updateTabLayout(Map<String, Object> ret) {
      // Results without a formId are left alone. Errors of any kind are logged and ignored, so tab
      // layout handling never fails config creation.
      String formId = (String) ret.get("formId");
      if (StringUtils.isBlank(formId)) {
         return;
      }
      try {
         String tabLayoutKey = getTabLayoutKey();
         // First time for this cluster, tenant and account: when the result already has
         // minorVersion, an entry marking this form "true" is seeded; nothing else happens on this
         // call.
         if (!iconfontcache.contains(tabLayoutKey)) {
            //第一次
            if (ret.get(MINOR_VERSION) != null) {
               Map<String, String> mapVal = new HashMap<>(1);
               mapVal.put(formId, String.valueOf(Boolean.TRUE));
               iconfontcache.put(tabLayoutKey, mapVal, TABLAYOUT_CACHE_TIMEOUT);
            }
            return;
         }
         // The stored value for this form is read as a list; its first element decides whether the
         // flag is set.
         List<String> cacheVal = (List<String>) iconfontcache.get(tabLayoutKey, formId);
         if (cacheVal != null && !cacheVal.isEmpty() && cacheVal.get(0) != null) {
            // When tab layout is now disabled and the form is still flagged "true", the client
            // gets a new minorVersion (current millis) and the flag is set to "false", so this
            // happens once per flag.
            if (!TabLayoutUtil.enable() && Boolean.parseBoolean(cacheVal.get(0))) {
               ret.put(MINOR_VERSION, System.currentTimeMillis());
               Map<String, String> mapVal = new HashMap<>(1);
               mapVal.put(formId, String.valueOf(Boolean.FALSE));
               iconfontcache.put(tabLayoutKey, mapVal, TABLAYOUT_CACHE_TIMEOUT);
            }
         }
      } catch (Throwable ignored) {
         log.error(ignored);
      }
   }

   private static String getTabLayoutKey() {
      // For cluster "c1", tenant "t9" and account "a3" the key is "c1_t9_a3_tablayout".
      return Instance.getClusterName() + "_" + RequestContext.get().getTenantId() + "_" + RequestContext.get().getAccountId() + _TABLAYOUT;
   }

   /**
    * 是否需要重新设置应用Id：全员应用的页面，若表单不属于该应用可校验权限的应用，则视为网址无效
    */
   private static boolean isNeedResetAppId(EntityTraceSpan span, FormShowParameter showParameter, AppInfo appInfo) {
      // 说明：
      // 1. 以 URL带有 isNeedCheckPermAppIdsByFormNum=true 的参数为依据
      // 2. 仅在根页面，或根页面视图不存在时进行校验
      Object isNeedCheckPermAppIdsByFormNum = showParameter.getCustomParam("isNeedCheckPermAppIdsByFormNum");
      // All four must hold: the app is known, it is an all-user app, and the custom parameter
      // parses as true. The check then runs only on a root page, or when the root page's view no
      // longer exists in the session.
      if (appInfo != null && appInfo.isAllUserApp() && isNeedCheckPermAppIdsByFormNum != null && Boolean.parseBoolean(isNeedCheckPermAppIdsByFormNum.toString())) {
         if (showParameter.getPageId().equals(showParameter.getRootPageId())
            || (StringUtils.isNotEmpty(showParameter.getRootPageId()) && !SessionManager.getCurrent().existView(showParameter.getRootPageId()))) {
            // URL_CHECK_ALLUSERAPP_PERMRIGHT defaults to true; when off, the address is always
            // accepted.
            boolean isAllUserappCheckPermRight = isCheckAllUserappPermRight();
            if (span.isRealtime()) {
               span.addTag("isAllUserappCheckPermRight", String.valueOf(isAllUserappCheckPermRight));
            }
            if (isAllUserappCheckPermRight) {
               String formId = getFormId(showParameter);
               Set<String> allCheckPermAppIds = getAllCheckPermAppIdsByFormNum(formId);
               if (span.isRealtime()) {
                  span.addLocaleTag("allCheckPermAppIds", allCheckPermAppIds);
               }
               // A null set or one without this app's id marks the address invalid.
               if (allCheckPermAppIds == null || !allCheckPermAppIds.contains(appInfo.getId())) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   private static boolean isCheckAllUserappPermRight() {
      // Defaults to true when the parameter is not configured.
      return loadSystemCustomParameter("URL_CHECK_ALLUSERAPP_PERMRIGHT", true);
   }

   private static boolean loadSystemCustomParameter(String key, boolean defaultValue) {
      // A missing map or key gives the default; otherwise Boolean.parseBoolean decides, so "TRUE"
      // gives true and "yes" gives false.
      Set<String> set = new HashSet<>(1);
      set.add(key);
      Map<String, String> map = SystemParamServiceHelper.loadCustomParameterFromCache(new CustomParam(set));
      if (map != null && map.get(key) != null) {
         return Boolean.parseBoolean(map.get(key));
      }
      return defaultValue;
   }

   private static Set<String> getAllCheckPermAppIdsByFormNum(String formNum) {
      // 1. 先从 权限服务，表单中控制了权限的应用Id
      ICorePermissionService service = ServiceFactory.getService(ICorePermissionService.class);
      // Returns the union of the apps the permission service lists for the form and the apps whose
      // menus open this form and whose deploy status is "2".
      List<String> allCheckPermAppIds = service.getAllCheckPermAppIds(formNum);
      Set<String> allCheckPermAppIdsIncludeMenuAppIds = null;
      if (allCheckPermAppIds != null && allCheckPermAppIds.size() > 0) {
         allCheckPermAppIdsIncludeMenuAppIds = new HashSet<>(allCheckPermAppIds);
      } else {
         allCheckPermAppIdsIncludeMenuAppIds = new HashSet<>(8);
      }

      // 2. 再获取 包含该表单菜单的已发布应用Id
      Set<String> appNumSet = new HashSet<>(8);
      Map<String, List<AppMenuInfo>> allAppMenus = AppMetadataCache.getAllAppMenus();
      Set<Map.Entry<String, List<AppMenuInfo>>> entries = allAppMenus.entrySet();
      for (Map.Entry<String, List<AppMenuInfo>> entry : entries) {
         List<AppMenuInfo> appMenuInfoList = entry.getValue();
         for (AppMenuInfo appMenuInfo : appMenuInfoList) {
            // A menu matches only when both its app id and form id are non-empty and its form id
            // equals formNum exactly.
            if (StringUtils.isNotEmpty(appMenuInfo.getAppId()) && StringUtils.isNotEmpty(appMenuInfo.getFormId())
               && formNum.equals(appMenuInfo.getFormId())) {
               appNumSet.add(appMenuInfo.getAppId());
            }
         }
      }
      if (appNumSet != null && !appNumSet.isEmpty()) {
         for (String appNum : appNumSet) {
            AppInfo tempAppInfo = null;
            try {
               // The menu's app value is used as the lookup key, and the found app's own id is
               // what goes into the set; lookups that throw are logged at debug level and skipped.
               tempAppInfo = AppMetadataCache.getAppInfo(appNum);
            } catch (Exception ex) {
               // 查不到时视为未发布，忽略
               log.debug("AppMetadataCache.getAppInfo, appInfo error, curAppId:{}", appNum, ex);
            }
            if (null != tempAppInfo && "2".equals(tempAppInfo.getDeployStatus())) {
               allCheckPermAppIdsIncludeMenuAppIds.add(tempAppInfo.getId());
            }
         }
      }
      return allCheckPermAppIdsIncludeMenuAppIds;
   }

   // 从URL打开新增单据时，若实体未配置新增权限项但配置了查询权限项，则按查询权限项校验
   private static String getCheckPermItem(FormShowParameter showParameter, PermissionControlType permControlType, String entityTypeId, String permItem) {
      // Only applies when isFromUrl is true on a bill page with no primary key, the item is
      // 47156aff000000ac, the entity has function control on, and the bill is not a no-code bill.
      // CHECK_URL_QUERYPERMITEM defaults to true; when it is false, or the entity lists no
      // permission items, the item is kept.
      Object isFromUrl = showParameter.getCustomParam("isFromUrl");
      if (isFromUrl != null && Boolean.parseBoolean(isFromUrl.toString())) {
         boolean modifyInvalidModelFlag = showParameter instanceof BillShowParameter && ((BillShowParameter) showParameter).getPkId() == null && "47156aff000000ac".equals(permItem) && permControlType != null && permControlType.isControlFunction() && !ServiceFactory.getService(NoCodeRuntimeService.class).isNoCodeBill(entityTypeId);
         if (modifyInvalidModelFlag) {
            boolean isCheckQueryPermitem = loadSystemCustomParameter("CHECK_URL_QUERYPERMITEM", true);
            //配置参数为false，则保持原来的校验逻辑
            if(!isCheckQueryPermitem) {
               return permItem;
            }
            Set<String> permissionItems = EntityMetadataCache.getPermissionItems(entityTypeId);
            if (permissionItems == null || permissionItems.isEmpty()) {
               return permItem;
            }
            // If the entity's items lack 47156aff000000ac but contain 47150e89000000ac, the latter
            // is used; for items {47150e89000000ac} the method returns 47150e89000000ac, and any
            // set containing 47156aff000000ac keeps the input.
            boolean containNewPermItem = permissionItems.contains("47156aff000000ac");
            if (!containNewPermItem) {
               //如果新增权限点没添加，判断一下查询权限点添加了否，若添加了则用查询权限点，否则用新增权限点
               boolean containViewPermItem = permissionItems.contains("47150e89000000ac");
               if (containViewPermItem) {
                  permItem = "47150e89000000ac";
               }
            }
         }
      }
      return permItem;
   }
}
