// Stand-in for the host platform's default-value provider: no field has a default of its own.
package kd.bos.entity.datamodel;

import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;

public class DefaultDefValueProvider implements IDefValueProvider {
	@Override
	public Object getDefValue(IFieldHandle field) {
		return null;
	}

	@Override
	public FieldDefValue getDefValue2(IFieldHandle field) {
		return null;
	}
}
