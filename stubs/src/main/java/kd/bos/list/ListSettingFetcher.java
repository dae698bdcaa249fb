// Stand-in for the host platform's reader of list field-set (column control) settings.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListSettingFetcher {
	/** The demo data defines no field sets, so no column is controlled. */
	public static List<Map<String, Object>> getListFieldsControlColumns(String billFormId, String schemeId,
			boolean isLookup, String userListColumnSetting) {
		return new ArrayList<>();
	}
}
