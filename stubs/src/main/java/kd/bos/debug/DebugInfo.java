// Stand-in for the host platform's script-debug marker on a request.
package kd.bos.debug;

public class DebugInfo {
	private String debugId;
	private boolean cmd;

	public String getDebugId() {
		return debugId;
	}

	public void setDebugId(String debugId) {
		this.debugId = debugId;
	}

	public boolean isCmd() {
		return cmd;
	}

	public void setCmd(boolean cmd) {
		this.cmd = cmd;
	}
}
