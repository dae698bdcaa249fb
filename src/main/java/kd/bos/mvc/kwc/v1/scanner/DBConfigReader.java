/*
 * Keeps a HandlerMapping in step with controller class names stored in the bos_devp_kwcconfig
 * entity during the private-controller pass; the public pass does nothing.
 * loadControllerClassNames queries once and caches the names, and scanPrivateController compares
 * them with the mapping's registered classes before passing the additions to MethodRegister.
 */
package kd.bos.mvc.kwc.v1.scanner;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.kwc.v1.handler.HandlerMapping;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class DBConfigReader implements IConfigReader {

	private static final Log log = LogFactory.getLog(DBConfigReader.class);

	private static final String ENTITY_NUMBER_CONFIG = "bos_devp_kwcconfig";

	private static final String ENTITY_NUMBER_CONTROLLER = "bos_devp_kwccontroller";

	private static final String FIELD_KEY_ENTITYTYPE = "entitynumber";

	private static final String FIELD_KEY_CLASS = "classname";

	/**
	 * Cache filled on the first load. Nothing here resets it, so later passes on this instance see
	 * the same names.
	 */
	private Set<String> classNames = null;

	@Override
	public void scanPublicController(HandlerMapping handlerMapping) {

	}

	@Override
	public void scanPrivateController(HandlerMapping handlerMapping) {
		try (EntityTraceSpan span = EntityTracer.create("kwc", "DBConfigReader.scanPrivateController");) {
			Set<String> classNames = loadControllerClassNames();
			if (classNames == null) {
				return;
			}
			span.addLocaleTag("className", classNames);
			Set<String> addClassNames = new HashSet<>(classNames.size());
			Set<String> delClassNames = new HashSet<>(classNames.size());
			for (String className : handlerMapping.getControllerClassNames()) {
				if (!classNames.contains(className)) {
					delClassNames.add(className);
				}
			}

			// 如果有删除的,全部重新加载一遍
			if (!delClassNames.isEmpty()) {
				// Any deletion clears the whole mapping and registers every loaded class again.
				// For example, mapping {A,B} with loaded {A,C} resets and adds A and C, while
				// mapping {A} with loaded {A,C} only adds C.
				handlerMapping.reset();
				addClassNames.addAll(classNames);
			} else {
				for (String className : classNames) {
					if (!handlerMapping.getControllerClassNames().contains(className)) {
						addClassNames.add(className);
					}
				}
			}

			// 处理新增的
			if (!addClassNames.isEmpty()) {
				MethodRegister methodRegister = new MethodRegister(handlerMapping, addClassNames);
				methodRegister.scanAndRegister();
			}

			span.addLocaleTag("delClassName", delClassNames);
			span.addLocaleTag("addClassName", addClassNames);
		}
	}

	private Set<String> loadControllerClassNames() {
		if (classNames != null) {
			return classNames;
		}

		classNames = new HashSet<>(1);
		try {
			// Checks that the config entity's metadata exists. If the lookup throws, the empty set
			// is cached and returned without a query.
			EntityMetadataCache.getDataEntityType(ENTITY_NUMBER_CONFIG);
		} catch (RuntimeException exp) {
			EntityTracer.error(exp);
			return classNames;
		}

		QFilter typeFilter = new QFilter(FIELD_KEY_ENTITYTYPE, "=", ENTITY_NUMBER_CONTROLLER);

		// Reads the classname column of rows whose entitynumber is bos_devp_kwccontroller. Blank
		// names are skipped, and a query failure leaves nothing cached and returns null.
		try (DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".loadControllerClassNames",
				ENTITY_NUMBER_CONFIG, FIELD_KEY_CLASS, new QFilter[] { typeFilter }, null, -1);) {
			while (ds.hasNext()) {
				Row row = ds.next();
				String className = row.getString(0);
				if (StringUtils.isNotBlank(className)) {
					classNames.add(className);
				}
			}
		} catch (RuntimeException exp) {
			log.error(exp);
			classNames = null;
			return null;
		}

		return classNames;
	}
}
