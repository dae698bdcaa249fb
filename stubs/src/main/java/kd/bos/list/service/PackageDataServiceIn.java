// Stand-in for the host platform's request to a list column service: the entity, row ids and column.
package kd.bos.list.service;

import java.util.List;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class PackageDataServiceIn {
	private final String entityId;
	private final List<String> ids;
	private final AbstractColumnDesc columnDesc;

	public PackageDataServiceIn(String entityId, List<String> ids, AbstractColumnDesc columnDesc) {
		this.entityId = entityId;
		this.ids = ids;
		this.columnDesc = columnDesc;
	}

	public String getEntityId() {
		return entityId;
	}

	public List<String> getIds() {
		return ids;
	}

	public AbstractColumnDesc getColumnDesc() {
		return columnDesc;
	}
}
