// Stand-in for the host platform's query entity type (a list over another, editable entity).
package kd.bos.entity;

import java.util.Map;

public class QueryEntityType extends MainEntityType {
	private static final long serialVersionUID = 1L;

	public QueryEntityType(String name, Map<String, Object> meta) {
		super(name, meta);
	}

	public String getEditEntityName() {
		return meta("editEntityName");
	}
}
