// Stand-in for the host platform's network mutex (edit lock) helper, over the lock table of DataMutex.
package kd.bos.form.operate;

import java.util.List;

import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.MutexLockInfo;

public class MutexHelper {
	private static final String[] PAGE_KEYS = { "MUTEX_ENTITY_KEY", "MUTEX_OPER_KEY", "MUTEX_OBJ_ID" };

	/** Releases the locks the view's page holds and forgets them in its page cache. */
	public static void release(IFormView view) {
		DataMutex.create().releaseByPage(view.getPageId());
		IPageCache pageCache = view.getService(IPageCache.class);
		if (pageCache != null) {
			for (String key : PAGE_KEYS) {
				pageCache.remove(key);
			}
		}
	}

	public static boolean isOpenIntentLocks() {
		return false;
	}

	/** Takes the lock for the current user and the view's page. */
	public static boolean require(IFormView view, MutexLockInfo lockInfo, StringBuilder errMsg) {
		return DataMutex.create().require(lockInfo, RequestContext.get().getUserId(), view.getPageId(), errMsg);
	}

	/** Takes or keeps the lock for the current user. */
	public static boolean require(MutexLockInfo lockInfo, StringBuilder errMsg) {
		return DataMutex.create().require(lockInfo, RequestContext.get().getUserId(), null, errMsg);
	}

	/** Records that the view's page holds the lock, so closing or releasing the page frees it. */
	public static void register(IFormView view, String objId, String entityKey, String operationKey) {
		MutexLockInfo lock = new MutexLockInfo(objId, null, null, entityKey, operationKey, false,
				getMutexGroupId(entityKey, operationKey));
		DataMutex.create().require(lock, RequestContext.get().getUserId(), view.getPageId(), null);
	}

	public static String getMutexGroupId(String entityKey, String operationKey) {
		return "default";
	}

	/** Whether every field is locked in the status: the entity's metadata leaves none enabled for it. */
	public static boolean allFieldWithRequiredLock(IClientViewProxy proxy, List<Control> controls,
			BillOperationStatus status, MainEntityType type) {
		List<String> enabled = EntityMetadataCache.getEnabledControlsMap(type.getName()).get(status.name().toLowerCase());
		return enabled == null || enabled.isEmpty();
	}

	/** Intent locks are off on this host (isOpenIntentLocks): none is taken. */
	public static String requireIntent(IFormView view, String entityId, String pkId, StringBuilder errMsg) {
		return null;
	}

	public static void releaseIntent(IFormView view, String intentKey, String groupId) {
	}
}
