// Stand-in for the host platform's event that collects extra fuzzy-search columns of a basedata.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.param.ShowColumn;

public class AddFuzzySearchEvent {
	private final List<ShowColumn> showColumns = new ArrayList<>();

	public List<ShowColumn> getShowColumns() {
		return showColumns;
	}
}
