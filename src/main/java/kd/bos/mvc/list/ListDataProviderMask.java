/*
 * Tells which of ListDataProvider's own query methods a provider class replaces. The methods are
 * marked @Native; a bit is set when the class's public method of that name no longer carries the
 * mark: 1 getData, 2 getRealCount, 4 getMaxCount, 8 getSummaryResults. A provider that is not a
 * ListDataProvider has no marked method, so all bits are set. Masks are kept per class.
 */
package kd.bos.mvc.list;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ListDataProviderMask {

	/**
	 * Marks a query method as ListDataProvider's own implementation.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	@interface Native {
	}

	private static final String[] METHODS = { "getData", "getRealCount", "getMaxCount", "getSummaryResults" };

	private static final Class<?>[][] PARAMETERS = { { int.class, int.class }, {}, {}, {} };

	private static final Map<Class<?>, Integer> MASKS = new ConcurrentHashMap<>();

	private ListDataProviderMask() {
	}

	static int mask(Class<?> providerClass) {
		return MASKS.computeIfAbsent(providerClass, ListDataProviderMask::computeMask);
	}

	private static int computeMask(Class<?> providerClass) {
		int mask = 0;
		for (int i = 0; i < METHODS.length; i++) {
			try {
				Method method = providerClass.getMethod(METHODS[i], PARAMETERS[i]);
				if (!method.isAnnotationPresent(Native.class)) {
					mask |= 1 << i;
				}
			} catch (NoSuchMethodException e) {
				// A class without the method cannot have replaced it.
			}
		}
		return mask;
	}
}
