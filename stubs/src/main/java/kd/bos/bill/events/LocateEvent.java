// Stand-in for the host platform's mobile location event.
package kd.bos.bill.events;

import java.util.EventObject;

public class LocateEvent extends EventObject {
	private final Object location;

	public LocateEvent(Object source, Object location) {
		super(source);
		this.location = location;
	}

	public Object getLocation() {
		return location;
	}
}
