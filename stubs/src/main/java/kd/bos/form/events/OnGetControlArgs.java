// Stand-in for the host platform's arguments of the on-get-control plug-in event.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.Control;

public class OnGetControlArgs extends EventObject {
	private final String key;
	private Control control;

	public OnGetControlArgs(Object source, String key) {
		super(source);
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public Control getControl() {
		return control;
	}

	public void setControl(Control control) {
		this.control = control;
	}
}
