// Stand-in for the host platform's arguments of the pre-open-form event.
package kd.bos.form.events;

import java.util.EventObject;

public class PreOpenFormEventArgs extends EventObject {
	public PreOpenFormEventArgs(Object source) {
		super(source);
	}
}
