// Stand-in for the host platform's filter grid control, with its filter state.
package kd.bos.form.control;

import kd.bos.entity.filter.FilterCondition;

public class FilterGrid extends Control {

	/** The filter condition entered in the grid. */
	public static class FilterGridState {
		private final String key;
		private final FilterCondition filterCondition;

		public FilterGridState(String key, FilterCondition filterCondition) {
			this.key = key;
			this.filterCondition = filterCondition;
		}

		public String getKey() {
			return key;
		}

		public FilterCondition getFilterCondition() {
			return filterCondition;
		}
	}
}
