// Stand-in for the host platform's dynamic data object: property values by name.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public DynamicObject() {
	}

	public DynamicObject(Map<String, Object> values) {
		this.values.putAll(values);
	}

	public Object get(String name) {
		return values.get(name);
	}

	public String getString(String name) {
		Object value = values.get(name);
		return value == null ? null : value.toString();
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}
}
