// Stand-in for the host platform's receiver of the bill page's "locked by yourself" confirm (billController_lockedConfirm).
package kd.bos.form.plugin;

import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.MutexHelper;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.MutexLockInfo;

public class BillConfirmCallBackPlugin implements IConfirmCallBack {

	/**
	 * On Yes the lock named in the custom value (MUTEX_ENTITY_KEY, MUTEX_OPER_KEY, MUTEX_OBJ_ID, billNo) is taken
	 * from the user's other page for the asking page, which then edits; on No nothing changes.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		if (evt.getResult() != MessageBoxResult.Yes) {
			return;
		}
		IFormView view = (IFormView) evt.getSource();
		Map<String, String> lock = SerializationUtils.fromJsonString(evt.getCustomVaule(), Map.class);
		String entityKey = lock.get("MUTEX_ENTITY_KEY");
		String operKey = lock.get("MUTEX_OPER_KEY");
		String objId = lock.get("MUTEX_OBJ_ID");
		String groupId = MutexHelper.getMutexGroupId(entityKey, operKey);
		String other = DataMutex.create().getLockInfo(objId, groupId, entityKey).get("pageid");
		if (other != null) {
			MutexHelper.release(view.getViewNoPlugin(other));
		}
		MutexLockInfo lockInfo = new MutexLockInfo(objId, lock.get("billNo"), null, entityKey, operKey, true, groupId);
		if (MutexHelper.require(view, lockInfo, new StringBuilder())) {
			lock.remove("billNo");
			view.getPageCache().put(lock);
			view.getFormShowParameter().setStatus(OperationStatus.EDIT);
			((IBillView) view).updateViewStatus();
		}
	}
}
