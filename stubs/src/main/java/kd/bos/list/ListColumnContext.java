// Stand-in for the host platform's field-permission context shared by a list's columns.
package kd.bos.list;

import java.util.Set;

public class ListColumnContext {
	private final Set<String> canNotReadFields;
	private final Set<String> blackFields;
	private final boolean singleOrgMode;

	public ListColumnContext(Set<String> canNotReadFields, Set<String> blackFields, boolean singleOrgMode) {
		this.canNotReadFields = canNotReadFields;
		this.blackFields = blackFields;
		this.singleOrgMode = singleOrgMode;
	}

	public Set<String> getCanNotReadFields() {
		return canNotReadFields;
	}

	public Set<String> getBlackFields() {
		return blackFields;
	}

	public boolean isSingleOrgMode() {
		return singleOrgMode;
	}
}
