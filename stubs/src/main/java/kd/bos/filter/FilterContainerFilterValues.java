// Stand-in for the host platform's filter values of a filter panel (fast filters and the others).
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterContainerFilterValues {
	private List<Map<String, List<Object>>> fastFilterValues = new ArrayList<>();
	private Map<String, List<Object>> otherFilterValues = new HashMap<>();

	public List<Map<String, List<Object>>> getFastFilterValues() {
		return fastFilterValues;
	}

	public void setFastFilterValues(List<Map<String, List<Object>>> fastFilterValues) {
		this.fastFilterValues = fastFilterValues;
	}

	public Map<String, List<Object>> getOtherFilterValues() {
		return otherFilterValues;
	}

	public void setOtherFilterValues(Map<String, List<Object>> otherFilterValues) {
		this.otherFilterValues = otherFilterValues;
	}

	public boolean isEmpty() {
		return fastFilterValues.isEmpty() && otherFilterValues.isEmpty();
	}
}
