// Stand-in for the host platform's script runner: runs the script controller's class, found by name, on the
// request and response it is given, once the engine for it is had.
package kd.sdk.kingscript.host;

import java.lang.reflect.InvocationTargetException;
import java.util.function.Function;

public class KwcScriptProxy {
	public static void execute(String className, String methodName, Object request, Object response,
			Function<String, Object> engineProvider) {
		engineProvider.apply(className);
		try {
			Class<?> type = Class.forName(className);
			for (java.lang.reflect.Method m : type.getMethods()) {
				if (m.getName().equals(methodName) && m.getParameterCount() == 2) {
					m.invoke(type.getDeclaredConstructor().newInstance(), request, response);
					return;
				}
			}
			throw new IllegalArgumentException("No script method " + className + "." + methodName);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
					: new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
