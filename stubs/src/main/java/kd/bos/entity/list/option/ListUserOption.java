// Stand-in for the host platform's per-user list options.
package kd.bos.entity.list.option;

import java.io.Serializable;
import java.util.Map;

public class ListUserOption implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean mergeRow;
	private boolean showEntrySeq;

	public boolean isMergeRow() {
		return mergeRow;
	}

	/** Whether rows of one bill are merged; the page's custom param "isMergeRow" overrides the option. */
	public boolean isMergeRow(Map<String, Object> customParams) {
		Object value = customParams == null ? null : customParams.get("isMergeRow");
		return value == null ? mergeRow : Boolean.parseBoolean(value.toString());
	}

	public void setMergeRow(boolean mergeRow) {
		this.mergeRow = mergeRow;
	}

	public boolean isShowEntrySeq() {
		return showEntrySeq;
	}

	public void setShowEntrySeq(boolean showEntrySeq) {
		this.showEntrySeq = showEntrySeq;
	}
}
