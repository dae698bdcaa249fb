// Stand-in for the host platform's type registry: classes by name through Class.forName.
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TypesContainer {
	private static final Map<String, Object> singletons = new ConcurrentHashMap<>();

	/** The class, or null for a class of an app that is not deployed in this host. */
	public static Class<?> getOrRegister(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static void removeRegister(String className) {
		singletons.remove(className);
	}

	@SuppressWarnings("unchecked")
	public static <T> T createInstance(Class<T> type) {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(type.getName(), e);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T getOrRegisterSingletonInstance(String className) {
		return (T) singletons.computeIfAbsent(className, n -> createInstance(getOrRegister(n)));
	}
}
