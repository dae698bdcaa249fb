// Stand-in for the host platform's group header over list columns.
package kd.bos.list;

import kd.bos.form.container.Container;

public class ListColumnGroup extends Container {
	private String parentViewKey;

	public String getParentViewKey() {
		return parentViewKey;
	}

	public void setParentViewKey(String parentViewKey) {
		this.parentViewKey = parentViewKey;
	}
}
