// Stand-in for the host platform's registry of entity item (property) types.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityItemTypes {
	private static final Map<String, Class<?>> types = new ConcurrentHashMap<>();

	public static void register(Class<?> type) {
		types.put(type.getSimpleName(), type);
	}
}
