// Stand-in for the host platform's entity type extended by flex properties, with the filters the extension adds.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ExtendedEntityTypeByFlexPropResult {
	private final EntityType cloneEntityType;
	private final List<QFilter> qFilters = new ArrayList<>();

	public ExtendedEntityTypeByFlexPropResult(EntityType cloneEntityType) {
		this.cloneEntityType = cloneEntityType;
	}

	public EntityType getCloneEntityType() {
		return cloneEntityType;
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}
}
