// Stand-in for the host platform's service that splits flex columns of a report into sub-columns; the demo reports have no flex columns.
package kd.bos.report.flex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FlexProp;

public class FlexColumnSplitService {
	private final Map<String, String> flexBaseFieldKeyMap = new HashMap<>();
	private MainEntityType entityType;
	private boolean spiltByValues;

	/** Sub-column keys mapped to their flex field keys. */
	public Map<String, String> getFlexBaseFieldKeyMap() {
		return flexBaseFieldKeyMap;
	}

	public String getFlexFieldKey(String fieldKey) {
		return flexBaseFieldKeyMap.get(fieldKey);
	}

	public boolean isSpiltByValues() {
		return spiltByValues;
	}

	public MainEntityType getEntityType() {
		return entityType;
	}

	public Map<String, Object> getSplitFlexFieldValue(FlexProp flexProp, Object formatter, DynamicObject rowData) {
		return new HashMap<>();
	}

	public List<Object> getFlexFieldValue(FlexProp flexProp, Object formatter, DynamicObject rowData) {
		return new ArrayList<>();
	}
}
