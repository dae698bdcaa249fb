/*
 * Holds per-thread, per-session state for form pages: session attributes stored through a
 * SessionDAO, a map of live form views keyed by page id, and a map of page caches held in memory.
 * getCurrent hands out the thread's instance and replaces it when the request's global session id
 * changes. On a miss, getView and getViewNoPlugin read the serialized FormShowParameter from the
 * page's cache, then create, initialize and store the view. limitViewCacheSize caps how many views
 * one instance holds. Page caches put in memory are written back together by commitCache.
 */
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.ThreadCache;
import kd.bos.capacity.limiter.CapacityLimiter;
import kd.bos.capacity.limiter.CapacityScene;
import kd.bos.config.RateLimiterConfiguration;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.debug.DebugInfo;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.instance.AppGroup;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.cache.PageCacheUtil;
import kd.bos.mvc.cache.RootPageCache;
import kd.bos.mvc.form.FormView;
import kd.bos.script.debug.DebugCache;
import kd.bos.script.debug.DebugManager;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 按会话管理页面视图与页面缓存，每个线程持有一个实例，会话变化时重新创建。
 */
@SdkPublic
public class SessionManager
{
	/**
	 * Bound once in the constructor to the global session id current at that moment; getCurrent
	 * compares this DAO's session id with the request's to detect a session change.
	 */
	private SessionDAO sessionDAO;

	/**
	 * Set by setRequestThread; when true, getPageCache builds caches without batch saving.
	 */
	boolean isRequestThread = false;

	/**
	 * Page ids marked by addReleasePage; views built for them afterwards are flagged as releasing.
	 */
	private Set<String> releasePageIds = new HashSet(0);

	/**
	 * One instance per thread, so through getCurrent the plain HashMap and HashSet state of an
	 * instance is only reached from the thread that owns it.
	 */
	private static ThreadLocal<SessionManager> current = new ThreadLocal();

	public static SessionManager getCurrent()
	{
		// Creates the thread's instance on first use. Then, even for a just-created one, compares
		// its session id with the request's. A mismatch drops the old instance together with its
		// views and in-memory caches and starts a new one, for example when the thread served
		// session A and now serves session B.
		SessionManager currentSession = current.get();

		if (currentSession == null)
		{

			currentSession = new SessionManager();
			current.set(currentSession);

		}

		if (!StringUtils.equals(RequestContext.get().getGlobalSessionId(), currentSession.sessionDAO.getSessionId()))
		{
			log.info("重新获取SessionManager,currentThreadId:{},userId:{}", Thread.currentThread().getId(),
					RequestContext.get().getUserId());
			currentSession = new SessionManager();
			current.set(currentSession);
		}

		return currentSession;
	}

	public SessionManager()
	{
		// Needs a RequestContext on the thread; the DAO is chosen by the global session id, which
		// can differ between requests served by the same thread.
		RequestContext context = RequestContext.get();

		String sessionId = context.getGlobalSessionId();

		sessionDAO = SessionDAOFactory.getSessionDAO(sessionId);

	}

	@SdkInternal
	public static void reset()
	{
		// Clears the thread's slot so the next getCurrent builds a fresh instance; the old
		// instance's views and in-memory caches are not saved here.
		current.set(null);
	}

	@SuppressWarnings("unused")
	private String makeTypeKey(String pageId)
	{
		return "form-page-" + pageId;
	}

	public String get(String key)
	{
		// Reads go through ThreadCache under the same key, with the DAO lookup supplied as the
		// loader for that key.
		return ThreadCache.get(key, () -> sessionDAO.getAttribute(key));
	}

	@SdkInternal
	public void put(String key, String value)
	{
		sessionDAO.setAttribute(key, value);
	}

	@SdkInternal
	public void remove(String key)
	{
		// Passes the key to removeByKeyPrefix, so it is handled as a prefix rather than as one
		// exact attribute key.
		sessionDAO.removeByKeyPrefix(key);
	}

	/**
	 * Live views by page id; plugin-free views share this map under "np." plus the page id, and
	 * both kinds count toward limitViewCacheSize.
	 */
	private Map<String, IFormView> viewCache = new ConcurrentHashMap();

	/**
	 * Page caches registered by putPageCacheInMemory; only these are reused by getPageCache and
	 * saved by commitCache.
	 */
	private Map<String, IPageCache> ipageCache = new HashMap();

	private static String immediateSaveCfg = "sessionmanager.pagecache.immediate";

	private static boolean isImmediate = false;

	private final static Log log = LogFactory.getLog("SessionManager");
	static
	{
		// Boolean.parseBoolean gives true only for the text "true" in any letter case, so a
		// missing property leaves immediate saving off.
		isImmediate = Boolean.parseBoolean(System.getProperty(immediateSaveCfg));
		// On every change notification the system property is read again; the listener's key and
		// value arguments are not used.
		ConfigurationUtil.observeChange(immediateSaveCfg, new ConfigurationChangeListener()
		{
			@Override
			public void onChange(Object key, Object newValue)
			{
				isImmediate = Boolean.parseBoolean(System.getProperty(immediateSaveCfg));
			}
		});

	}

	public IFormView getView(String pageId)
	{
		if (pageId == null)
		{
			return null;
		}
		// Lookup order: this instance's view map, then the debug cache when the request carries
		// debug info that is not a command, then a rebuild from the page cache.
		IFormView view = viewCache.get(pageId);

		if (view == null)
		{
			DebugCache dc = null;
			DebugInfo di = RequestContext.get().getDebugInfo();
			if (di != null && !di.isCmd())
			{
				dc = DebugManager.getDebugCache(di.getDebugId());
				view = (IFormView) dc.get(DebugCache.names()._inner_formservice_formview + pageId);
				// A view found in the debug cache is copied into the view map after the size
				// check.
				if (view != null)
				{
					limitViewCacheSize();
					viewCache.put(pageId, view);
				}
			}
			if (view == null)
			{

				// getPageCache may return a new, unregistered PageCache; the view keeps it as its
				// IPageCache service.
				IPageCache pageCache = getPageCache(pageId);

				String parameter = pageCache.get(FormShowParameter.class.getSimpleName());
				// A blank or missing parameter means no view can be built, and null is returned.
				if (StringUtils.isNotBlank(parameter))
				{
					// Checked before the view is created, so once the limit is reached no view is
					// built for this page.
					limitViewCacheSize();
					FormShowParameter formShowParameter = FormShowParameter
							.fromJsonString(parameter);
					formShowParameter.endInit();
					view = formShowParameter.createView();
					if (releasePageIds.contains(pageId))
					{
						((FormView) view).setReleasing(true);
					}
					// Attached before initView, so the service is already present when initialize
					// runs.
					view.addService(IPageCache.class, pageCache);
					initView(view, formShowParameter);
					viewCache.put(pageId, view);

					// In a debug session the new view is also saved in the debug cache. For each
					// plugin of type 1, the view's id is appended to a list stored under the part
					// of the class name after the last dot. For example, a.b.Demo gives the key
					// Demo, and a name without a dot is used whole.
					if (dc != null)
					{
						String viewCacheId = DebugCache.names()._inner_formservice_formview + pageId;
						dc.set(viewCacheId, view);
						List<Plugin> plugins = view.getFormShowParameter().getFormConfig().getPlugins();
						if (plugins != null && plugins.size() > 0)
							for (Plugin plugin : plugins)
							{
								if (plugin.getType() == 1)
								{
									String scriptNumber = plugin.getClassName()
											.substring(plugin.getClassName().lastIndexOf('.') + 1);

									List<String> viewCacheIds = (List<String>) dc.get(scriptNumber);
									if (viewCacheIds == null) viewCacheIds = new ArrayList();
									viewCacheIds.add(viewCacheId);
									dc.set(scriptNumber, viewCacheIds);
								}
							}

					}

				}

			}
		}
		return view;
	}

	@SdkInternal
	public void setRequestThread(boolean isRequestThread)
	{
		this.isRequestThread = isRequestThread;
	}

	public IPageCache getPageCache(String pageId)
	{

		IPageCache cache = ipageCache.get(pageId);
		// Batch saving applies only when both flags are off: isImmediate false and isRequestThread
		// false give true, and either flag true gives false.
		boolean batchSave = !isImmediate && !isRequestThread;
		if (cache == null)
		{
			// The new cache is not stored in ipageCache, so each call for an unregistered page id
			// returns a separate instance.
			cache = new PageCache(pageId, batchSave);
		}
		return cache;
	}

	public IPageCache getPageCacheInMemory(String pageId)
	{
		// Returns null when nothing was registered for pageId; unlike getPageCache it never
		// creates a cache.
		return ipageCache.get(pageId);
	}

	@SdkInternal
	public void putPageCacheInMemory(IPageCache pageCache)
	{
		// Keyed by the cache's own page id; a later cache with the same id replaces the earlier
		// one.
		ipageCache.put(pageCache.getPageId(), pageCache);
	}

	@SdkInternal
	public void commitCache()
	{
		// Saves every registered cache; caches created by getPageCache without registration are
		// not saved here.
		for (IPageCache cache : ipageCache.values())
		{
			cache.saveChanges();
		}

	}

	public FormShowParameter getFormShowParameter(String pageId)
	{
		if (pageId == null)
		{
			return null;
		}
		// Builds a fresh FormShowParameter on each call without touching the view map or the size
		// limit; returns null for a null id or a blank stored parameter.
		IPageCache pageCache = getPageCache(pageId);
		FormShowParameter formShowParameter = null;
		String parameter = pageCache.get(FormShowParameter.class.getSimpleName());
		if (StringUtils.isNotBlank(parameter))
		{
			formShowParameter = FormShowParameter.fromJsonString(parameter);
			formShowParameter.endInit();
		}
		return formShowParameter;
	}

	public IFormView getViewNoPlugin(String pageId)
	{
		if (pageId == null)
		{
			return null;
		}
		// A separate key lets the plugin-free view and the normal view of one page be held at
		// once; this path skips the debug-cache lookup that getView does.
		IFormView view = this.viewCache.get("np." + pageId);

		if (view == null)
		{
			IPageCache pageCache = getPageCache(pageId);

			String parameter = pageCache.get(FormShowParameter.class.getSimpleName());
			if (StringUtils.isNotBlank(parameter))
			{
				limitViewCacheSize();
				FormShowParameter formShowParameter = FormShowParameter.fromJsonString(parameter);
				formShowParameter.endInit();
				view = formShowParameter.createView();
				((FormView) view).setIgnorePlugin(true);
				if (releasePageIds.contains(pageId))
				{
					((FormView) view).setReleasing(true);
				}
				view.addService(IPageCache.class, pageCache);
				initView(view, formShowParameter);
				this.viewCache.put("np." + pageId, view);
			}

		}
		return view;
	}

	private void initView(IFormView view, FormShowParameter formShowParameter)
	{
		try
		{
			view.initialize(formShowParameter);
		}
		catch (KDException e)
		{
			// A bos.metaNotFound error becomes a bos.grayMetaNotFound business error, carrying the
			// original exception, only when this node is not a gray node and the form's service
			// app is gray for the current user. Every other KDException is rethrown unchanged.
			if (e.getErrorCode().getCode().equals("bos.metaNotFound"))
			{
				//如果元数据不存在，并且所属应用为灰度应用 则异常信息返回
				String appId = formShowParameter.getServiceAppId();
				if (!AppGroup.isCurrentGrayNode(appId)
						&& AppGroupUtils.isGrayApp(RequestContext.get().getCurrUserId(), appId))
				{
					String message = ResManager.loadKDString("非灰度表单中不能通过getView访问灰度表单（%s）",
							"SessionManager_0", "bos-form-mvc", new Object[] { formShowParameter.getFormId() });
					ErrorCode errorCode = new ErrorCode("bos.grayMetaNotFound", message);
					throw new KDBizException(errorCode, new Object[] { message, e });
				}
			}
			throw e;
		}
	}

	public boolean existView(String pageId)
	{
		if (pageId == null)
		{
			return false;
		}
		// When this instance holds no view under the page id, the answer comes from
		// PageCache.existView.
		if (viewCache.containsKey(pageId))
		{
			return true;
		}

		return PageCache.existView(pageId);
	}

	public IFormView getMainView(String rootPageId)
	{
		// When no main page id is stored, getView receives null and returns null.
		String pageId = getMainPageId(rootPageId);
		return getView(pageId);
	}

	public String getMainPageId(String rootPageId)
	{
		// The prefix is joined directly to the id, so rootPageId r1 gives mainviewpageidr1;
		// putMainPageId builds the same key.
		String key = "mainviewpageid" + rootPageId;
		return get(key);
	}

	@SdkInternal
	public void putMainPageId(String rootPageId, String pageId)
	{
		String key = "mainviewpageid" + rootPageId;
		put(key, pageId);
	}

	@SdkInternal
	public void clearPageSession(String rootPageId, String pageId)
	{
		// Removes the page from the root page's list, then drops this instance's view and
		// in-memory cache for it; nothing is saved first.
		RootPageCache.removePageId(rootPageId, pageId);
		viewCache.remove(pageId);
		clearLocalPageCache(pageId);
	}

	@SdkInternal
	public void clearLocalPageCache(String pageId)
	{
		ipageCache.remove(pageId);
	}

	@SdkInternal
	public void addReleasePage(String pageId)
	{
		releasePageIds.add(pageId);
	}

	public List<String> getTimerElapsedListener(String rootPageId)
	{
		return ListenTimerElapsedCache.getTimerElapsedListener(rootPageId);
	}

	public Object getPageOwnerUserId(String pageId)
	{
		return PageCacheUtil.getPageOwnerUserId(pageId);
	}

	private void limitViewCacheSize()
	{
		// The check runs before an insert, so with a limit of 100 a map holding 99 views lets the
		// 100th in, while one holding 100 triggers the error. The message is formatted with the
		// limit, and the current size is tagged on EntityTracer before the exception is passed to
		// EntityTracer.throwException.
		int limitcount = RateLimiterConfiguration.get().getViewCacheLimitCount();
		if (viewCache.size() >= limitcount)
		{
			String str = String.format(ResManager.loadKDString("操作失败，打开页面已超过最大限制（%s），请联系系统管理员排查。",
					"SessionManager_1", "bos-form-mvc", new Object[0]), limitcount);
			KDException e = new KDException(new ErrorCode("bos.limitViewCacheSize", str), new Object[0]);
			EntityTracer.addLocaleTag("viewcache.size", viewCache.size());
			EntityTracer.throwException(e);

			CapacityScene scene = new CapacityScene("bos.viewcache.limit",
					ResManager.loadKDString("打开页面限制", "SessionManager_2", "bos-form-mvc", new Object[0]), limitcount, true,
					true, true);
			CapacityLimiter.limit(scene, viewCache.size() + 1, "");
		}
	}

}
