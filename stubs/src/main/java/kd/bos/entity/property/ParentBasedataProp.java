// Stand-in for the host platform's parent reference property of a tree basedata entity.
package kd.bos.entity.property;

public class ParentBasedataProp extends GroupProp {
	private static final long serialVersionUID = 1L;
	private boolean showTreeNow;

	public boolean isShowTreeNow() {
		return showTreeNow;
	}

	public void setShowTreeNow(boolean showTreeNow) {
		this.showTreeNow = showTreeNow;
	}
}
