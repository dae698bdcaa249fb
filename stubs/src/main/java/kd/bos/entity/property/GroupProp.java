// Stand-in for the host platform's group field property of a basedata entity (drives the list's grouping tree).
package kd.bos.entity.property;

import kd.bos.entity.BasedataEntityType;

public class GroupProp extends BasedataProp {
	private static final long serialVersionUID = 1L;
	private boolean custom;
	private boolean needRefreshTree;
	private boolean showTreeLower;

	/** The group entity's type. */
	public BasedataEntityType getEntityType() {
		return (BasedataEntityType) getComplexType();
	}

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	public boolean isNeedRefreshTree() {
		return needRefreshTree;
	}

	public void setNeedRefreshTree(boolean needRefreshTree) {
		this.needRefreshTree = needRefreshTree;
	}

	public boolean isShowTreeLower() {
		return showTreeLower;
	}

	public void setShowTreeLower(boolean showTreeLower) {
		this.showTreeLower = showTreeLower;
	}
}
