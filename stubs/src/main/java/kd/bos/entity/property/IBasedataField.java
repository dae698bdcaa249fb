// Stand-in for the host platform's basedata-referencing field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;

public interface IBasedataField {
	IDataEntityType getComplexType();
}
