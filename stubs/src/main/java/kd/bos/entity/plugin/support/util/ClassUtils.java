// Stand-in for the host platform's class-loading helper.
package kd.bos.entity.plugin.support.util;

public class ClassUtils {
	public static Class<?> forName(String className, ClassLoader loader) {
		try {
			return Class.forName(className, true, loader);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(className, e);
		}
	}
}
