// Stand-in for the host platform's before-bind-data listener.
package kd.bos.form.events;

import java.util.EventObject;

public interface BeforeBindDataListener {
	void beforeBindData(EventObject e);
}
