// Stand-in for the host platform's main entity type, built from the host's demo metadata.
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

public class MainEntityType implements IDataEntityType {
	private final String name;
	private final Map<String, Object> meta;

	public MainEntityType(String name, Map<String, Object> meta) {
		this.name = name;
		this.meta = meta;
	}

	@Override
	public String getName() {
		return name;
	}

	public Map<String, Object> getMeta() {
		return meta;
	}
}
