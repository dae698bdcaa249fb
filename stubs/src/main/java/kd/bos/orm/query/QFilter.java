// Stand-in for the host platform's query filter, evaluated in memory against demo rows.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class QFilter implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String property;
	private final String cp;
	private final Object value;
	/** Filters joined to this one, in order, each with "and" or "or". */
	private final List<Object[]> nests = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	/** A filter that holds when the property is null or empty. */
	public static QFilter emptyOrNotExists(String property) {
		return new QFilter(property, "is null", null);
	}

	public String getProperty() {
		return property;
	}

	public Object getValue() {
		return value;
	}

	public QFilter and(QFilter filter) {
		nests.add(new Object[] { "and", filter });
		return this;
	}

	public QFilter or(QFilter filter) {
		nests.add(new Object[] { "or", filter });
		return this;
	}

	/** Whether a row passes this filter combined, left to right, with the filters joined to it. */
	public boolean test(Map<String, Object> row) {
		boolean result = compare(row);
		for (Object[] nest : nests) {
			boolean next = ((QFilter) nest[1]).test(row);
			result = "and".equals(nest[0]) ? result && next : result || next;
		}
		return result;
	}

	private boolean compare(Map<String, Object> row) {
		// a numeric literal as property (as in "1 != 1") stands for itself
		Object v = row.containsKey(property) || !property.matches("\\d+") ? row.get(property) : property;
		// a basedata field is stored as "<field>_id"
		v = v == null && row.containsKey(property + "_id") ? row.get(property + "_id") : v;
		String s = v == null ? null : v.toString();
		String op = cp.trim().toLowerCase();
		switch (op) {
		case "=":
			return s != null && compareTo(s, value) == 0;
		case "!=":
		case "<>":
			return s == null || compareTo(s, value) != 0;
		case ">":
			return s != null && compareTo(s, value) > 0;
		case ">=":
			return s != null && compareTo(s, value) >= 0;
		case "<":
			return s != null && compareTo(s, value) < 0;
		case "<=":
			return s != null && compareTo(s, value) <= 0;
		case "like":
		case "not like":
			String p = String.valueOf(value).replace("%", ".*").replace("_", ".");
			return (s != null && s.matches("(?s)" + p)) != op.startsWith("not");
		case "in":
		case "not in":
			return (s != null && values().stream().anyMatch(x -> s.equals(String.valueOf(x)))) != op.startsWith("not");
		case "is null":
			return s == null || s.isEmpty();
		case "is not null":
			return s != null && !s.isEmpty();
		default:
			throw new IllegalArgumentException("compare type " + cp);
		}
	}

	private Collection<?> values() {
		return value instanceof Collection ? (Collection<?>) value
				: value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
	}

	/** Numbers compare by value, anything else by its text. */
	private static int compareTo(String s, Object value) {
		String t = String.valueOf(value);
		if (value instanceof Boolean || "true".equals(s) || "false".equals(s)) {
			return s.equalsIgnoreCase(t) ? 0 : s.compareTo(t);
		}
		try {
			return new BigDecimal(s).compareTo(new BigDecimal(t));
		} catch (NumberFormatException e) {
			return s.compareTo(t);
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

	public String toSerializedString() {
		return JSON.toJSONString(toMap());
	}

	private Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("property", property);
		map.put("cp", cp);
		map.put("value", value);
		List<Object> joined = new ArrayList<>();
		for (Object[] nest : nests) {
			joined.add(Arrays.asList(nest[0], ((QFilter) nest[1]).toMap()));
		}
		map.put("nests", joined);
		return map;
	}

	public static QFilter fromSerializedString(String text) {
		return fromMap(JSON.parseObject(text));
	}

	private static QFilter fromMap(JSONObject map) {
		QFilter filter = new QFilter(map.getString("property"), map.getString("cp"), map.get("value"));
		for (Object nest : map.getJSONArray("nests")) {
			List<?> pair = (List<?>) nest;
			filter.nests.add(new Object[] { pair.get(0), fromMap((JSONObject) pair.get(1)) });
		}
		return filter;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
		for (Object[] nest : nests) {
			text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
		}
		return text.toString();
	}
}
