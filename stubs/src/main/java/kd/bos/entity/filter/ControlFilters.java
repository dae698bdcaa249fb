// Stand-in for the host platform's prefix-button filters of a page's filter controls.
package kd.bos.entity.filter;

import java.util.List;
import java.util.Map;

public class ControlFilters {
	private final List<Map<String, List<Object>>> fastFilterValues;
	private final Map<String, List<Object>> otherFilterValues;

	public ControlFilters(List<Map<String, List<Object>>> fastFilterValues, Map<String, List<Object>> otherFilterValues) {
		this.fastFilterValues = fastFilterValues;
		this.otherFilterValues = otherFilterValues;
	}

	public List<Map<String, List<Object>>> getFastFilterValues() {
		return fastFilterValues;
	}

	public Map<String, List<Object>> getOtherFilterValues() {
		return otherFilterValues;
	}
}
