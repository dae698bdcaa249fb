// Stand-in for the host platform's per-bill-type field controls, read from the "fieldcontrolentry" rows of the
// bill type in the demo data (mustinput, visible, lock: true/false for every status, absent when not set).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.entity.DifferentialControlInfo;

public class BillTypeDifferentialHelper {
	@SuppressWarnings("unchecked")
	public static List<DifferentialControlInfo> getRuntimeDiffControlInfos(String entityId, Long billTypeId, boolean isMob) {
		List<DifferentialControlInfo> infos = new ArrayList<>();
		Map<String, Object> billType = QueryServiceHelper.row("bos_billtype", billTypeId);
		if (billType == null || !entityId.equals(billType.get("billformid"))) {
			return infos;
		}
		String prefix = isMob && billType.get("mob_fieldcontrolentry") != null ? "mob_" : "";
		Object entries = billType.get(prefix + "fieldcontrolentry");
		for (Map<String, Object> row : entries == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) entries) {
			DifferentialControlInfo info = new DifferentialControlInfo();
			info.setFieldKey((String) row.get(prefix + "fieldkey"));
			info.setMustInput((Boolean) row.get(prefix + "mustinput"));
			for (BillOperationStatus status : BillOperationStatus.values()) {
				if (row.get(prefix + "visible") != null) {
					info.getVisible().put(status.name(), (Boolean) row.get(prefix + "visible"));
				}
				if (row.get(prefix + "lock") != null) {
					info.getLock().put(status.name(), (Boolean) row.get(prefix + "lock"));
				}
			}
			infos.add(info);
		}
		return infos;
	}
}
