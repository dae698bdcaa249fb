// Stand-in for the host platform's click listener of controls.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
	default void click(EventObject evt) {
	}
}
