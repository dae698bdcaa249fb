// Stand-in for the host platform's basedata field property: a reference to a row of another entity, with its id property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;

public class BasedataProp extends DynamicComplexProperty implements IBasedataField, IFieldHandle, IRegisterListField {
	private static final long serialVersionUID = 1L;
	private String baseEntityId;
	private String refIdPropName;
	private DynamicProperty refIdProp;
	private String displayProp;

	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	/** The referenced entity's type, read from its demo metadata when first asked for. */
	@Override
	public IDataEntityType getComplexType() {
		if (super.getComplexType() == null && baseEntityId != null) {
			setComplexType(EntityMetadataCache.getDataEntityTypeById(baseEntityId));
		}
		return super.getComplexType();
	}

	public DynamicObjectType getDynamicComplexPropertyType() {
		return (DynamicObjectType) getComplexType();
	}

	public String getRefIdPropName() {
		return refIdPropName;
	}

	public void setRefIdPropName(String refIdPropName) {
		this.refIdPropName = refIdPropName;
	}

	public DynamicProperty getRefIdProp() {
		return refIdProp;
	}

	public void setRefIdProp(IDataEntityProperty refIdProp) {
		this.refIdProp = (DynamicProperty) refIdProp;
	}

	public String getDisplayProp() {
		return displayProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	/** The list query's column of this field: the referenced row's id. */
	@Override
	public IDataEntityProperty registerListProp(String propName, EntityType entityType, DynamicObjectType listType) {
		return listType.registerSimpleProperty(new DynamicSimpleProperty(propName, Long.class, null));
	}
}
