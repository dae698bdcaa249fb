// Stand-in for the host platform's list row expand event.
package kd.bos.form.field.events;

import java.util.EventObject;

public class ListExpandEvent extends EventObject {
	public ListExpandEvent(Object source) {
		super(source);
	}
}
