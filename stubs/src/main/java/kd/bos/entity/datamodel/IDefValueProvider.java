// Stand-in for the host platform's provider of field default values.
package kd.bos.entity.datamodel;

import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;

public interface IDefValueProvider {
	Object getDefValue(IFieldHandle field);

	FieldDefValue getDefValue2(IFieldHandle field);
}
