// Stand-in for the host platform's multi-select basedata field property (rows of references).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class MulBasedataProp extends DynamicCollectionProperty implements IFieldHandle {
	private static final long serialVersionUID = 1L;
	private String baseEntityId;

	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}
}
