// Stand-in for the host platform's rows of analysis (Qing) data, with the column index by field key.
package kd.bos.entity.qing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QingData {
	private Map<String, Integer> dataindex = new HashMap<>();
	private List<Object[]> rows = new ArrayList<>();

	public Map<String, Integer> getDataindex() {
		return dataindex;
	}

	public void setDataindex(Map<String, Integer> dataindex) {
		this.dataindex = dataindex;
	}

	public List<Object[]> getRows() {
		return rows;
	}

	public void setRows(List<Object[]> rows) {
		this.rows = rows;
	}
}
