// Stand-in for the host platform's key conversion: a value in the Java type of a java.sql.Types column type,
// or null when it does not convert.
package kd.bos.utils;

import java.sql.Types;

public class DbTypeConverter {
	public static Object safeConvert(int dbType, Object value) {
		if (value == null) {
			return null;
		}
		try {
			switch (dbType) {
			case Types.BIGINT:
				return value instanceof Long ? value : Long.valueOf(value.toString().trim());
			case Types.INTEGER:
				return value instanceof Integer ? value : Integer.valueOf(value.toString().trim());
			case Types.VARCHAR:
			case Types.CHAR:
			case Types.NVARCHAR:
			case Types.NCHAR:
				return value.toString();
			default:
				return value;
			}
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
