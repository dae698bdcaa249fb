// Stand-in for the host platform's query filter, evaluated in memory against demo rows.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class QFilter implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String property;
	private final String cp;
	private final Object value;
	private final List<QFilter> ands = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public QFilter and(QFilter filter) {
		ands.add(filter);
		return this;
	}

	/** Whether a row passes this filter and every filter joined to it. */
	public boolean test(Map<String, Object> row) {
		for (QFilter f : ands) {
			if (!f.test(row)) {
				return false;
			}
		}
		Object v = row.get(property);
		String s = v == null ? null : v.toString();
		switch (cp.trim().toLowerCase()) {
		case "=":
			return s != null && s.equals(String.valueOf(value));
		case "!=":
		case "<>":
			return s == null || !s.equals(String.valueOf(value));
		case "like":
			String p = String.valueOf(value).replace("%", ".*").replace("_", ".");
			return s != null && s.matches("(?s)" + p);
		case "in":
			if (value instanceof Collection) {
				return s != null && ((Collection<?>) value).stream().anyMatch(x -> s.equals(String.valueOf(x)));
			}
			if (value instanceof Object[]) {
				for (Object x : (Object[]) value) {
					if (s != null && s.equals(String.valueOf(x))) {
						return true;
					}
				}
				return false;
			}
			return s != null && s.equals(String.valueOf(value));
		default:
			throw new IllegalArgumentException("compare type " + cp);
		}
	}

	public static boolean testAll(QFilter[] filters, Map<String, Object> row) {
		if (filters != null) {
			for (QFilter f : filters) {
				if (f != null && !f.test(row)) {
					return false;
				}
			}
		}
		return true;
	}
}
