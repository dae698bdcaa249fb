// Stand-in for the host platform's service factory: maps service names to implementation classes (host
// stand-ins and the project's own), created reflectively once each.
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.standin.HostServiceRegistry;

public class ServiceFactory {
	private static final Map<String, String> impls = new HashMap<>();
	private static final Map<String, Object> instances = new ConcurrentHashMap<>();

	static {
		String host = "kd.bos.standin.HostServices";
		String perm = "kd.bos.standin.HostPermissionService";
		impls.put("PermissionService", perm);
		impls.put("ICorePermissionService", perm);
		for (String name : new String[] { "IInteService", "ProductSettingService", "IHotTipsService", "IDevService",
				"IAttachmentService", "NoCodeRuntimeService", "IParameterHelperService" }) {
			impls.put(name, host);
		}
		impls.put("IBaseDataService", "kd.bos.servicehelper.basedata.BaseDataService");
		impls.put("ITimeService", "kd.bos.service.TimeService");
		impls.put("IUserService", "kd.bos.servicehelper.user.UserService");
		impls.put("IFullTextIndexService", "kd.bos.servicehelper.filter.FullTextIndexService");
		impls.put("BillTypeApService", "kd.bos.mvc.bill.BillTypeApServiceImpl");
		impls.put("IAttachmentFieldModelProxy", "kd.bos.standin.HostAttachmentFieldModel");
	}

	/** The service for the name: a registered host service, else a mapped implementation, else null. */
	public static Object getService(String name) {
		Object registered = HostServiceRegistry.find(name);
		String impl = impls.get(name);
		if (registered != null || impl == null) {
			return registered;
		}
		return instances.computeIfAbsent(impl, c -> {
			try {
				return Class.forName(c).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create service " + c, e);
			}
		});
	}

	public static <T> T getService(Class<T> type) {
		return type.cast(getService(type.getSimpleName()));
	}
}
