// Stand-in for the host platform's field that registers its own list column property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;

public interface IRegisterListField {
	IDataEntityProperty registerListProp(String propName, EntityType entityType, DynamicObjectType listType);
}
