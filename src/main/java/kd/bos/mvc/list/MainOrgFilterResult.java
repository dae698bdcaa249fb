/*
 * What MainOrgFilterUtil decided for a list isolated by organization: the organizations the list
 * shows, whether they are a new default the list should remember as its selection, and the filter
 * on the organization field (null when none applies).
 */
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class MainOrgFilterResult {

	private boolean newMainOrgIds;

	private List<Long> mainOrgIds;

	private QFilter mainOrgFilter;

	public boolean isNewMainOrgIds() {
		return newMainOrgIds;
	}

	public void setNewMainOrgIds(boolean newMainOrgIds) {
		this.newMainOrgIds = newMainOrgIds;
	}

	public List<Long> getMainOrgIds() {
		return mainOrgIds;
	}

	public void setMainOrgIds(List<Long> mainOrgIds) {
		this.mainOrgIds = mainOrgIds;
	}

	public QFilter getMainOrgFilter() {
		return mainOrgFilter;
	}

	public void setMainOrgFilter(QFilter mainOrgFilter) {
		this.mainOrgFilter = mainOrgFilter;
	}
}
