// Stand-in for the host platform's item-class type field property (which basedata entity a flex value refers to).
package kd.bos.entity.property;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class ItemClassTypeProp extends ComboProp {
	private static final long serialVersionUID = 1L;
	private List<String> baseEntityIds;
	private final Map<String, Object> itemTypes = new HashMap<>();

	public List<String> getBaseEntityIds() {
		return baseEntityIds;
	}

	public void setBaseEntityIds(List<String> baseEntityIds) {
		this.baseEntityIds = baseEntityIds;
	}

	public Map<String, Object> getItemTypes() {
		return itemTypes;
	}
}
