// Stand-in for the host platform's cancellable before-close event of a form.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {
	private boolean cancel;

	public BeforeClosedEvent(Object source) {
		super(source);
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	private boolean checkDataChange = true;
	private boolean skipNoField;

	public boolean isCheckDataChange() {
		return checkDataChange;
	}

	public void setCheckDataChange(boolean checkDataChange) {
		this.checkDataChange = checkDataChange;
	}

	public boolean isSkipNoField() {
		return skipNoField;
	}

	public void setSkipNoField(boolean skipNoField) {
		this.skipNoField = skipNoField;
	}
}
