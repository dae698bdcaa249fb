// Stand-in for the host platform's basedata helper: the demo basedata has no control strategies; custom groups
// are demo rows.
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class BaseDataServiceHelper {
	public static DynamicObject getDefaultCtrlStrtgy(String entityNumber) {
		return null;
	}

	public OperationResult deleteFormGroup(Object[] nodeIds, GroupProp prop) {
		return OperationServiceHelper.delete(prop.getBaseEntityId(), nodeIds);
	}

	/** Moving a group under another is not supported by the demo host. */
	public boolean treeNodeUpdate(Object currentId, Object newParentId, GroupProp prop) {
		return false;
	}
}
