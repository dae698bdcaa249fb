/*
 * Reads controller definitions stored as XML in bos_devp_kwcconfig records and registers their
 * script methods into a HandlerMapping as private handlers. It registers no public controllers.
 * scanPrivateController loads the controllers, computes each one's full name and version, and
 * compares that set with the config names the mapping already holds. If any held name is gone, it
 * resets the mapping and re-registers everything; otherwise it registers only the new names.
 * Controllers, the script class-name set and the moreData flag are cached in instance fields, so
 * each reader instance queries the database only once for them.
 */
package kd.bos.mvc.kwc.v1.scanner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.kwcform.manual.Controller;
import kd.bos.metadata.kwcform.manual.Method;
import kd.bos.mvc.kwc.v1.handler.HandlerMapping;
import kd.bos.mvc.kwc.v1.handler.ScriptMethod;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 动态 Controller 读取器。
 */
public class TScriptControllerReader implements IConfigReader {

	private static final Log log = LogFactory.getLog(TScriptControllerReader.class);

	private static final String ENTITY_NUMBER_CONFIG = "bos_devp_kwcconfig";
	private static final String ENTITY_TS_CONTROLLER = "bos_devp_kwctscontroller";
	private static final String FIELD_KEY_ENTITYTYPE = "entitynumber";

	private static final String SELECT_FIRLDS = "isv,moduleid,name,xml_tag"; // bos_devp_kwcconfig表的查询字段

	private static final String IDE_PLUGINSCRIPT = "ide_pluginscript";
	private static final String KEY_CLASSNAME = "classname";
	private static final String KEY_SCRIPTTYPE = "cbox_script_type"; // kwc脚本cboxtype为30，用于过滤
	private static final String SCRIPTTYPE_KWC = "30"; // kwc脚本cboxtype为30，用于过滤

	/**
	 * The cache is filled on the first successful load and never cleared. A failed load leaves it
	 * null so that a later scan queries again.
	 */
	private List<Controller> tsControllers = null;
	private Set<String> classNames = null;
	/**
	 * This is set when the class-name query reaches MAX_CLASS_SZIE rows. It tells the lookups that
	 * the cached set may be incomplete and that they should fall back to a database query.
	 */
	private boolean moreData = false;

	private static final int MAX_CLASS_SZIE = 10000;

	@Override
	public void scanPublicController(final HandlerMapping handlerMapping) {

	}

	@Override
	public void scanPrivateController(final HandlerMapping handlerMapping) {
		try (EntityTraceSpan span = EntityTracer.create("kwc", "TScriptControllerReader.scanPrivateController")) {
			List<Controller> controllers;
			try (EntityTraceSpan span2 = EntityTracer.create("kwc",
					"TScriptControllerReader.loadTSController")) {
				controllers = loadTSController();
			}
			if (tsControllers == null) {
				// The load failed; keep the current mapping and query again on the next scan.
				return;
			}

			// 计算全部名字
			Set<String> configNames = new HashSet<>(controllers.size());
			for (Controller controller : controllers) {
				configNames.add(controller.buildFullNameAndVersion());
			}
			span.addLocaleTag("configNames", configNames);

			Set<String> addConfigNames = new HashSet<>(configNames.size());
			Set<String> delConfigNames = new HashSet<>(configNames.size());

			// 先判断是否有删除
			for (String configName : handlerMapping.getConfigFileNames()) {
				if (!configNames.contains(configName)) {
					delConfigNames.add(configName);
				}
			}

			// Deleted names cannot be removed one at a time here, so the whole mapping is cleared
			// and every current config is treated as new. For example, held {A,B} against current
			// {A,C} resets and adds {A,C}.
			if (!delConfigNames.isEmpty()) {
				// 如果有删除的，把所有配置的映射都清除了。
				handlerMapping.reset();
				addConfigNames.addAll(configNames);

			} else {
				// 如果没有删除的，计算出新增
				for (String configName : configNames) {
					if (!handlerMapping.getConfigFileNames().contains(configName)) {
						addConfigNames.add(configName);
					}
				}
			}

			// 只有有新增的，才处理
			if (!addConfigNames.isEmpty()) {
				for (Controller controller : controllers) {
					if (controller == null) {
						continue;
					}
					try {
						String configName = controller.buildFullNameAndVersion();
						String className = loadControllerClassName(controller);
						// The class-name lookup runs before the incremental check below, so every
						// controller is looked up even when it is not being added.
						if (StringUtils.isBlank(className)) {
							span.addLocaleTag(configName, controller.buildScriptClassName() + " not found.");
							continue;
						}

						if (!addConfigNames.contains(configName)) {
							// 不在增量的配置中
							continue;
						}

						// A controller with no URL uses the empty string, and buildFullUrl then
						// produces a method path such as "/x".
						String classUrl = controller.getUrl() == null ? "" : controller.getUrl();

						for (Method method : controller.getMethods()) {
							if (method == null) {
								continue;
							}
							String methodUrl = method.getUrl();
							String fullUrl = buildFullUrl(classUrl, methodUrl);
							// Skips methods whose combined URL is blank, which happens when both
							// the class URL and the method URL are empty.
							if (StringUtils.isBlank(fullUrl)) {
								continue;
							}

							ScriptMethod scriptMethod = new ScriptMethod(controller, method, className);
							handlerMapping.registerTScriptMethod(fullUrl, method.getHttpMethod(), scriptMethod);
						}
					} catch (RuntimeException ext) {
						log.warn("scan " + controller.buildFullNameAndVersion(), ext);
					}
				}
			}

			span.addLocaleTag("delConfigName", delConfigNames);
			span.addLocaleTag("addConfigName", addConfigNames);
		}
	}

	private List<Controller> loadTSController() {

		if (tsControllers != null) {
			// 存在，直接返回
			return tsControllers;
		}

		try {

			QFilter typeFilter = new QFilter(FIELD_KEY_ENTITYTYPE, "=", ENTITY_TS_CONTROLLER);
			Map<Object, DynamicObject> objs = BusinessDataServiceHelper.loadFromCache(ENTITY_NUMBER_CONFIG, SELECT_FIRLDS,
					new QFilter[] {typeFilter});

			List<Controller> list = new ArrayList<>(objs.size());
			for (Map.Entry<Object, DynamicObject> entry : objs.entrySet()) {
				DynamicObject obj = entry.getValue();
				String xml = obj.getString("xml_tag");
				// Used only as a trace-tag prefix, in the form isv-moduleid-name.
				String fullName = String.format("%s-%s-%s", obj.get("isv"), obj.get("moduleid"), obj.get("name"));
				try {
					if (StringUtils.isNotBlank(xml)) {
						Controller controller = Controller.fromXML(xml);
						if (controller != null) {
							list.add(controller);
						}
						EntityTracer.addLocaleTag(fullName + ".status", true);
						EntityTracer.addLocaleTag(fullName + ".xml", xml);
					} else {
						EntityTracer.addLocaleTag(fullName + ".status", false);
						EntityTracer.addLocaleTag(fullName + ".xml", xml);
					}
				} catch (Throwable exp) {
					EntityTracer.addLocaleTag(fullName + ".errMsg", exp.getMessage());
					EntityTracer.addLocaleTag(fullName + ".xml", xml);
				}
			}

			tsControllers = list;

		} catch (RuntimeException exp) {
			EntityTracer.error(exp);
			// Nothing is cached here, so a later scan on this instance queries again.
			return new ArrayList<>(0);
		}

		return tsControllers;
	}

	/**
	 * Resolution order: the exact name in the cached set, then an exact database match when the
	 * set may be truncated, then a match by script file name.
	 */
	private String loadControllerClassName(final Controller controller) {
		if (classNames == null) {
			classNames = loadClassNames();
		}

		String className = controller.buildScriptClassName();
		if (classNames.contains(className)) {
			return className;
		}

		if (moreData) {
			// 表示超过1万数据，数据库查
			QFilter filter = new QFilter(KEY_SCRIPTTYPE, "=", SCRIPTTYPE_KWC).and(new QFilter(KEY_CLASSNAME, "=", className));
			try (DataSet ds = QueryServiceHelper.queryDataSet(getClass().getName() + ".loadControllerClassName",
					IDE_PLUGINSCRIPT, KEY_CLASSNAME, new QFilter[] {filter}, null, 1)) {
				if (ds.hasNext()) {
					return className;
				}
			}
		}

		return loadControllerClassNameByFileName(controller);
	}

	private String loadControllerClassNameByFileName(final Controller controller) {
		// 按脚本文件名匹配类名
		String scriptPath = controller.buildScriptFileNameWithApp();
		String matchedClassName = null;
		// The set is a HashSet, so when several class names end with the same script path, the one
		// returned is whichever the iteration meets first.
		for (String className : classNames) {
			if (className.endsWith(scriptPath)) {
				matchedClassName = className;
				break;
			}
		}

		if (matchedClassName != null) {
			return matchedClassName;
		}

		if (moreData) {
			// 表示超过1万数据，数据库查
			QFilter filter = new QFilter(KEY_SCRIPTTYPE, "=", SCRIPTTYPE_KWC)
					.and(new QFilter(KEY_CLASSNAME, "like", "%" + scriptPath));

			try (DataSet ds = QueryServiceHelper.queryDataSet(getClass().getName() + ".loadControllerClassNameByFileName",
					IDE_PLUGINSCRIPT, KEY_CLASSNAME, new QFilter[] {filter}, null, 1)) {
				if (ds.hasNext()) {
					Row row = ds.next();
					return row.getString(KEY_CLASSNAME);
				}
			}
		}

		return null;
	}

	private Set<String> loadClassNames() {
		Set<String> set = new HashSet<>(10);
		QFilter filter = new QFilter(KEY_SCRIPTTYPE, "=", SCRIPTTYPE_KWC);
		try (DataSet ds = QueryServiceHelper.queryDataSet(getClass().getName() + ".loadClassName",
				IDE_PLUGINSCRIPT, KEY_CLASSNAME, new QFilter[] {filter}, null, MAX_CLASS_SZIE)) {
			int count = 0;
			while (ds.hasNext()) {
				Row row = ds.next();
				String className = row.getString(KEY_CLASSNAME);
				// Blank names are not stored but still count toward the limit. So reaching 10000
				// rows sets moreData even if fewer names were kept, and a result of exactly 10000
				// rows also sets it.
				if (StringUtils.isNotBlank(className)) {
					set.add(className);
				}
				count++;
			}

			if (count >= MAX_CLASS_SZIE) {
				moreData = true;
			}
		}
		return set;
	}

	/**
	 * This joins the URLs the same way as in MethodRegister: "/a/" with "b" gives "/a/b", and an
	 * empty method URL returns the class URL.
	 */
	private String buildFullUrl(final String classUrl, final String methodUrl) {
		if (methodUrl.isEmpty()) {
			return classUrl;
		} else {
			String tmpUrl = methodUrl;
			if (!tmpUrl.startsWith("/")) {
				tmpUrl = "/" + tmpUrl;
			}
			if (classUrl.endsWith("/") && tmpUrl.startsWith("/")) {
				return classUrl + tmpUrl.substring(1);
			} else {
				return classUrl + tmpUrl;
			}
		}
	}

}
