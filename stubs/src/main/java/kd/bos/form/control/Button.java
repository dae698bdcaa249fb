// Stand-in for the host platform's button control: a click runs its operation, then tells its click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class Button extends Control {
	private String operationKey;
	private final List<ClickListener> clickListeners = new ArrayList<>();

	public String getOperationKey() {
		return operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}

	public void addClickListener(ClickListener listener) {
		clickListeners.add(listener);
	}

	public void click() {
		if (operationKey != null && !operationKey.isEmpty()) {
			view.invokeOperation(operationKey);
		}
		EventObject e = new EventObject(this);
		for (ClickListener listener : new ArrayList<>(clickListeners)) {
			listener.click(e);
		}
	}
}
