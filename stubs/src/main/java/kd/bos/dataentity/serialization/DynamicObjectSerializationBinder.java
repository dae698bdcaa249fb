// Stand-in for the host platform's binder of a DynamicObject serializer to its entity type.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectSerializationBinder {
	private final DynamicObjectType type;

	public DynamicObjectSerializationBinder(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObjectType getType() {
		return type;
	}

	/** Every property is written, as this host keeps no separate database fields. */
	public void setOnlyDbProperty(boolean onlyDbProperty) {
	}
}
