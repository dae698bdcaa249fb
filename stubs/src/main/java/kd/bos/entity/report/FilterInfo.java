// Stand-in for the host platform's filter values of a report query, by field key.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FilterInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<String, Object> values = new HashMap<>();

	public Object getValue(String propName) {
		return values.get(propName);
	}

	public void addFilterItem(String propName, Object value) {
		values.put(propName, value);
	}
}
