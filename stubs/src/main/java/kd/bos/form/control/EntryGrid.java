// Stand-in for the host platform's entry grid control.
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

public class EntryGrid extends AbstractGrid {
	/** Column positions of the grid's fields in a row of entry data, in the order of its items. */
	public Map<String, Integer> getDataIndex() {
		Map<String, Integer> index = new HashMap<>();
		for (Control item : items) {
			index.put(item.getKey(), index.size());
		}
		return index;
	}

	public void postLazySummaryAction() {
	}

	/** Makes a column of the grid required or not. */
	public void setMustInput(String fieldKey, boolean mustInput) {
		getClientViewProxy().invokeControlMethod(key, "setMustInput", fieldKey, mustInput);
	}
}
