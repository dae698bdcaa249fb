// Stand-in for the host platform's property of a dynamic entity type referring to another entity.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {
	private static final long serialVersionUID = 1L;
	private transient IDataEntityType complexType;

	@Override
	public IDataEntityType getComplexType() {
		return complexType;
	}

	public void setComplexType(IDataEntityType complexType) {
		this.complexType = complexType;
	}
}
