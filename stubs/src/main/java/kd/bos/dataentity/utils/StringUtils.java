// Stand-in for the host platform's string helpers.
package kd.bos.dataentity.utils;

public class StringUtils {
	public static boolean isBlank(Object value) {
		return value == null || value.toString().trim().isEmpty();
	}

	public static boolean isNotBlank(Object value) {
		return !isBlank(value);
	}

	public static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isNumeric(String value) {
		if (isEmpty(value)) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			if (!Character.isDigit(value.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean startsWithIgnoreCase(String value, String prefix) {
		return value != null && prefix != null && value.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	public static int length(String value) {
		return value == null ? 0 : value.length();
	}

	public static String defaultString(String value) {
		return value == null ? "" : value;
	}

	public static String replace(String text, String search, String replacement) {
		return text == null || search == null || search.isEmpty() || replacement == null ? text : text.replace(search, replacement);
	}
}
