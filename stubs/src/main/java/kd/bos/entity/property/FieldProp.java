// Stand-in for the host platform's field property of an entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class FieldProp extends DynamicSimpleProperty implements IFieldHandle {
	private static final long serialVersionUID = 1L;

	public FieldProp() {
	}

	public FieldProp(Class<?> propertyType) {
		setPropertyType(propertyType);
	}
}
