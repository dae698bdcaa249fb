// Stand-in for the host platform's list column description of an organization field on an entry.
package kd.bos.entity.list.column;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class OrgEntryPropColumnDesc extends ColumnDesc {
	private Map<Object, DynamicObject> orgObjects = new HashMap<>();

	public OrgEntryPropColumnDesc(String key, IDataEntityProperty fieldProp) {
		super(key, fieldProp);
	}

	public Map<Object, DynamicObject> getOrgObjects() {
		return orgObjects;
	}

	public void setOrgObjects(Map<Object, DynamicObject> orgObjects) {
		this.orgObjects = orgObjects;
	}
}
