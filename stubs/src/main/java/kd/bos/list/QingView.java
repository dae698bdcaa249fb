// Stand-in for the host platform's analysis (Qing) side view of a list.
package kd.bos.list;

import kd.bos.form.container.Container;

public class QingView extends Container {
	private boolean visible = true;

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void refresh() {
	}
}
