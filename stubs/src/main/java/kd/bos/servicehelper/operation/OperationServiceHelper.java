// Stand-in for the host platform's operation service: runs "delete" operations of the demo metadata on the demo
// rows, and save, submit and audit on data objects of a page.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.MutexHelper;
import kd.bos.mutex.DataMutex;
import kd.bos.standin.DemoData;
import kd.bos.standin.HostRows;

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

	/**
	 * Runs a save, submit, audit or delete operation of the demo metadata on the data objects and writes the demo
	 * rows: save keeps status "A", submit needs "A" and gives "B", audit needs "B" and gives "C". A new object gets
	 * the next id and, when blank, a bill number. Null for an operation of another type.
	 */
	@SuppressWarnings("unchecked")
	public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
			OperateOption option) {
		String type = null;
		for (Map<String, Object> op : (List<Map<String, Object>>) DemoData.meta(entityNumber).getOrDefault("operations", new ArrayList<>())) {
			if (operationKey.equals(op.get("key"))) {
				type = (String) op.get("type");
			}
		}
		if (!Arrays.asList("save", "submit", "audit", "delete").contains(type)) {
			return null;
		}
		if ("delete".equals(type)) {
			return delete(entityNumber, Arrays.stream(dataEntities).map(DynamicObject::getPkValue).toArray());
		}
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
		String statusKey = entityType instanceof BillEntityType ? ((BillEntityType) entityType).getBillStatus() : null;
		String billNoKey = entityType instanceof BillEntityType ? ((BillEntityType) entityType).getBillNo() : null;
		OperationResult result = new OperationResult();
		for (DynamicObject obj : dataEntities) {
			String status = statusKey == null ? null : obj.getString(statusKey);
			Object billNo = billNoKey == null ? obj.getPkValue() : obj.getString(billNoKey);
			if ("submit".equals(type) && status != null && !"A".equals(status)
					|| "audit".equals(type) && !"B".equals(status)) {
				result.setSuccess(false);
				result.setMessage(String.format("%s: the bill's status is %s, the operation \"%s\" cannot run.",
						billNo, status, operationKey));
				continue;
			}
			// A lock refuses, unless the page holding it runs the operation (isStrict false, same user).
			Map<String, String> lock = DataMutex.create().getLockInfo(String.valueOf(obj.getPkValue()),
					MutexHelper.getMutexGroupId(entityNumber, operationKey), entityNumber);
			if (!lock.isEmpty() && (option == null || !"false".equals(option.getVariableValue("isStrict"))
					|| !lock.get("userid").equals(RequestContext.get().getUserId()))) {
				result.setSuccess(false);
				result.setMessage(DataMutex.lockedMessage(billNo, lock));
				continue;
			}
			List<Map<String, Object>> rows = DemoData.rows(entityNumber);
			if (obj.getPkValue() == null || obj.getLong("id") == 0) {
				long max = 0;
				for (Map<String, Object> row : rows) {
					max = Math.max(max, Long.parseLong(String.valueOf(row.get("id"))));
				}
				obj.set("id", max + 1);
			}
			if (billNoKey != null && (obj.getString(billNoKey) == null || obj.getString(billNoKey).isEmpty())) {
				obj.set(billNoKey, entityNumber + "-" + obj.getPkValue());
			}
			if (statusKey != null) {
				obj.set(statusKey, "submit".equals(type) ? "B" : "audit".equals(type) ? "C" : status == null ? "A" : status);
			}
			Map<String, Object> saved = HostRows.toRow(obj);
			rows.removeIf(row -> String.valueOf(obj.getPkValue()).equals(String.valueOf(row.get("id"))));
			rows.add(saved);
			obj.getDataEntityState().setFromDatabase(true);
			result.getSuccessPkIds().add(obj.getPkValue());
		}
		return result;
	}
}
