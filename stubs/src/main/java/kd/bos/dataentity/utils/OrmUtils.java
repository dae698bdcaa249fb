// Stand-in for the host platform's ORM helpers: an entity type read off a Java bean class.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.IDataEntityType;

public class OrmUtils {
	public static IDataEntityType getDataEntityType(Class<?> type) {
		return new BeanEntityType(type);
	}

	public static final class BeanEntityType implements IDataEntityType {
		private final Class<?> type;

		BeanEntityType(Class<?> type) {
			this.type = type;
		}

		public Class<?> getType() {
			return type;
		}

		@Override
		public String getName() {
			return type.getSimpleName();
		}
	}
}
