// Stand-in for the host platform's per-bill-type control of one field; a null setting means "not configured".
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public class DifferentialControlInfo {
	private String fieldKey;
	private Boolean mustInput;
	private final Map<String, Boolean> visible = new HashMap<>();
	private final Map<String, Boolean> lock = new HashMap<>();
	private int visibleValueInner;
	private int lockValue;

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public Boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(Boolean mustInput) {
		this.mustInput = mustInput;
	}

	/** Visibility for the bill status name, or null. */
	public Boolean isVisible(String status) {
		return visible.get(status);
	}

	public Map<String, Boolean> getVisible() {
		return visible;
	}

	/** Lock for the bill status name, or null. */
	public Boolean isLock(String status) {
		return lock.get(status);
	}

	public Map<String, Boolean> getLock() {
		return lock;
	}

	public int getVisibleValueInner() {
		return visibleValueInner;
	}

	public void setVisibleValueInner(int visibleValueInner) {
		this.visibleValueInner = visibleValueInner;
	}

	public int getLockValue() {
		return lockValue;
	}

	public void setLockValue(int lockValue) {
		this.lockValue = lockValue;
	}
}
