// Stand-in for the host platform's list column that merges several columns.
package kd.bos.list;

import kd.bos.form.container.Container;

public class MergeListColumn extends Container {
	private String parentViewKey;

	public String getParentViewKey() {
		return parentViewKey;
	}

	public void setParentViewKey(String parentViewKey) {
		this.parentViewKey = parentViewKey;
	}
}
