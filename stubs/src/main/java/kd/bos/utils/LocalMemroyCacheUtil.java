// Stand-in for the host platform's in-JVM cache, kept apart per account in the host's one in-process store.
package kd.bos.utils;

import kd.bos.context.RequestContext;
import kd.bos.standin.HostStore;

public class LocalMemroyCacheUtil {
	public static Object get(String key) {
		return HostStore.get("local", RequestContext.get().getAccountId() + "." + key);
	}

	public static void put(String key, Object value) {
		HostStore.put("local", RequestContext.get().getAccountId() + "." + key, value, 0);
	}
}
