// Stand-in for the host platform's operation service: runs a "delete" operation of the demo metadata on the demo
// rows; the demo host runs no other operation this way.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.DemoData;

public class OperationServiceHelper {
	@SuppressWarnings("unchecked")
	public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids,
			OperateOption option) {
		Map<String, Object> meta = DemoData.meta(entityNumber);
		List<Map<String, Object>> ops = meta == null ? null : (List<Map<String, Object>>) meta.get("operations");
		for (Map<String, Object> op : ops == null ? new ArrayList<Map<String, Object>>() : ops) {
			if (operationKey.equals(op.get("key")) && "delete".equals(op.get("type"))) {
				return delete(entityNumber, ids);
			}
		}
		OperationResult result = new OperationResult();
		result.setSuccess(false);
		result.setMessage("Operation " + operationKey + " of " + entityNumber + " cannot run here.");
		return result;
	}

	/** Removes the rows with the ids; the result lists the ids removed. */
	public static OperationResult delete(String entityNumber, Object[] ids) {
		List<String> wanted = new ArrayList<>();
		Arrays.stream(ids).forEach(id -> wanted.add(String.valueOf(id)));
		List<Object> deleted = new ArrayList<>();
		DemoData.rows(entityNumber).removeIf(row -> {
			boolean hit = wanted.contains(String.valueOf(row.get("id")));
			if (hit) {
				deleted.add(row.get("id"));
			}
			return hit;
		});
		OperationResult result = new OperationResult();
		result.setSuccess(!deleted.isEmpty());
		result.setSuccessPkIds(deleted);
		return result;
	}
}
