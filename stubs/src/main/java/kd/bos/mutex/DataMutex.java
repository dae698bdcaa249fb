// Stand-in for the host platform's network data locks: one in-memory lock table, a lock per entity, group and
// record, held by a user (and the page that took it).
package kd.bos.mutex;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.mutex.impl.MutexLockInfo;

public class DataMutex implements AutoCloseable {
	private static final Map<String, Map<String, String>> locks = new ConcurrentHashMap<>();

	public static DataMutex create() {
		return new DataMutex();
	}

	private static String id(String objId, String groupId, String entityKey) {
		return entityKey + "|" + groupId + "|" + objId;
	}

	/** The holder of the lock ("userid", "opkey", "pageid"), or an empty map. */
	public Map<String, String> getLockInfo(String objId, String groupId, String entityKey) {
		Map<String, String> info = locks.get(id(objId, groupId, entityKey));
		return info == null ? new HashMap<>() : new HashMap<>(info);
	}

	/**
	 * Takes the lock for the user. A lock the same page holds is granted again, one the same user holds elsewhere
	 * only when not strict; any other holder refuses, with the reason in errMsg.
	 */
	public synchronized boolean require(MutexLockInfo lock, String userId, String pageId, StringBuilder errMsg) {
		String id = id(lock.getObjId(), lock.getGroupId(), lock.getEntityKey());
		Map<String, String> holder = locks.get(id);
		boolean mine = holder != null && userId.equals(holder.get("userid"))
				&& (pageId == null || pageId.equals(holder.get("pageid")) || !lock.isStrict());
		if (holder != null && !mine) {
			if (errMsg != null) {
				errMsg.append(lockedMessage(lock.getNumber() == null ? lock.getObjId() : lock.getNumber(), holder));
			}
			return false;
		}
		if (holder == null) {
			holder = new HashMap<>();
			holder.put("userid", userId);
			holder.put("opkey", lock.getOperationKey());
			locks.put(id, holder);
		}
		if (holder.get("pageid") == null && pageId != null) {
			holder.put("pageid", pageId);
		}
		return true;
	}

	/** The refusal of a record (its number, else its id) that the holder's lock keeps. */
	public static String lockedMessage(Object number, Map<String, String> holder) {
		return String.format("%s is locked by user %s for the operation \"%s\".", number, holder.get("userid"), holder.get("opkey"));
	}

	/** Releases every lock the page holds. */
	public void releaseByPage(String pageId) {
		locks.values().removeIf(holder -> pageId != null && pageId.equals(holder.get("pageid")));
	}

	@Override
	public void close() {
	}
}
