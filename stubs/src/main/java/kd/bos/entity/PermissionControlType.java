// Stand-in for the host platform's permission control settings of an entity.
package kd.bos.entity;

public class PermissionControlType {
	private final boolean controlFunction;
	private final boolean anonymousUserControl;

	public PermissionControlType(boolean controlFunction, boolean anonymousUserControl) {
		this.controlFunction = controlFunction;
		this.anonymousUserControl = anonymousUserControl;
	}

	public boolean isControlFunction() {
		return controlFunction;
	}

	public boolean isAnonymousUserControl() {
		return anonymousUserControl;
	}
}
