// Stand-in for the host platform's parameter helper: adds a column to a fuzzy-search setting.
package kd.bos.data;

import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.ShowColumn;

public class ParameterHelper {
	public static void addItem(FuzzySearch setting, String id, String caption, int width, int searchIndex, int comboIndex,
			boolean custom) {
		setting.getComboListFields().add(comboIndex, new ShowColumn(id, caption, width, custom));
	}
}
