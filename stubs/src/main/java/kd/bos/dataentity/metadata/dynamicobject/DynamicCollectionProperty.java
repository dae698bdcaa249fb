// Stand-in for the host platform's property of a dynamic entity type holding rows of an item type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {
	private static final long serialVersionUID = 1L;
	private transient IDataEntityType itemType;

	public DynamicCollectionProperty() {
		setPropertyType(DynamicObjectCollection.class);
	}

	@Override
	public IDataEntityType getItemType() {
		return itemType;
	}

	public void setItemType(IDataEntityType itemType) {
		this.itemType = itemType;
	}

	public DynamicObjectType getDynamicCollectionItemPropertyType() {
		return (DynamicObjectType) itemType;
	}
}
