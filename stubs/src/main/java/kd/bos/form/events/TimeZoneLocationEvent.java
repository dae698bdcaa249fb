// Stand-in for the host platform's mobile time-zone location event.
package kd.bos.form.events;

import java.util.EventObject;

public class TimeZoneLocationEvent extends EventObject {
	private final String timeZone;

	public TimeZoneLocationEvent(Object source, String timeZone) {
		super(source);
		this.timeZone = timeZone;
	}

	public String getTimeZone() {
		return timeZone;
	}
}
