// Stand-in for the host platform's after-bind-data listener.
package kd.bos.form.events;

import java.util.EventObject;

public interface AfterBindDataListener {
	void afterBindData(EventObject e);
}
