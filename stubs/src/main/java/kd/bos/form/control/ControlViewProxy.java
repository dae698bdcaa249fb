// Stand-in for the host platform's per-control-type helper of the client view proxy.
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

public abstract class ControlViewProxy {
	public void resetActions() {
	}

	public List<Map<String, Object>> getControlsState() {
		return null;
	}
}
