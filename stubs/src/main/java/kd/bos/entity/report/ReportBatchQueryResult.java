// Stand-in for the host platform's one batch of a report result and whether more follow.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportBatchQueryResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<Map<String, Object>> rows = new ArrayList<>();
	private boolean hasNext;

	public List<Map<String, Object>> getRows() {
		return rows;
	}

	public void setRows(List<Map<String, Object>> rows) {
		this.rows = rows;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}
}
