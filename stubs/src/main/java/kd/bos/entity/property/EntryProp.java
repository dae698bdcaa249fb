// Stand-in for the host platform's entry (sub-table) property: rows of an EntryType.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntryType;

public class EntryProp extends DynamicCollectionProperty {
	private static final long serialVersionUID = 1L;

	@Override
	public EntryType getItemType() {
		return (EntryType) super.getItemType();
	}
}
