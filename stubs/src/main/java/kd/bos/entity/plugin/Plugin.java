// Stand-in for the host platform's plug-in registration of a form (class name and kind).
package kd.bos.entity.plugin;

import java.io.Serializable;

public class Plugin implements Serializable {
	private static final long serialVersionUID = 1L;
	private String className;
	private int type;
	private boolean enabled = true;

	/** The host runs script controllers through its stand-in engine (KwcScriptProxy) in every scene. */
	public static boolean enableKingScript(String scene) {
		return true;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
