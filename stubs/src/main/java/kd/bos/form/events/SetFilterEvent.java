// Stand-in for the host platform's list set-filter event.
package kd.bos.form.events;

import java.util.EventObject;

public class SetFilterEvent extends EventObject {
	public SetFilterEvent(Object source) {
		super(source);
	}
}
