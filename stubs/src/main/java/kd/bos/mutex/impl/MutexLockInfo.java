// Stand-in for the host platform's description of a requested data lock.
package kd.bos.mutex.impl;

public class MutexLockInfo {
	private final String objId;
	private final String number;
	private final String name;
	private final String entityKey;
	private final String operationKey;
	private final boolean strict;
	private final String groupId;

	public MutexLockInfo(String objId, String number, String name, String entityKey, String operationKey, boolean strict,
			String groupId) {
		this.objId = objId;
		this.number = number;
		this.name = name;
		this.entityKey = entityKey;
		this.operationKey = operationKey;
		this.strict = strict;
		this.groupId = groupId;
	}

	public String getObjId() {
		return objId;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public String getEntityKey() {
		return entityKey;
	}

	public String getOperationKey() {
		return operationKey;
	}

	public boolean isStrict() {
		return strict;
	}

	public String getGroupId() {
		return groupId;
	}
}
