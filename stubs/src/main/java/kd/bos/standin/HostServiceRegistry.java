// The host's in-process services by name (e.g. "FormService"), called by DispatchServiceHelper with reflection.
package kd.bos.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostServiceRegistry {
	private static final Map<String, Object> services = new ConcurrentHashMap<>();

	public static void register(String name, Object service) {
		services.put(name, service);
	}

	/** The service registered under the name, or null. */
	public static Object find(String name) {
		return services.get(name);
	}

	/** Calls the named public method whose parameters accept the arguments; an unknown service or method throws. */
	public static Object invoke(String name, String methodName, Object... args) {
		Object service = services.get(name);
		if (service == null) {
			throw new IllegalArgumentException("No host service " + name);
		}
		Object[] actual = args == null ? new Object[0] : args;
		for (Method m : service.getClass().getMethods()) {
			if (m.getName().equals(methodName) && accepts(m.getParameterTypes(), actual)) {
				try {
					return m.invoke(service, actual);
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
							: new IllegalStateException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalArgumentException("No method " + methodName + " on host service " + name);
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			if (args[i] != null && !box(types[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		return type == int.class ? Integer.class : type == long.class ? Long.class : type == boolean.class ? Boolean.class
				: type == double.class ? Double.class : Object.class;
	}
}
