// Stand-in for the host platform's result of a list query: the rows and their count.
package kd.bos.entity.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QueryResult {
	private DynamicObjectCollection collection;
	private int dataCount;
	private List<FormatRowData> formatRowDatas = new ArrayList<>();

	public DynamicObjectCollection getCollection() {
		return collection;
	}

	public void setCollection(DynamicObjectCollection collection) {
		this.collection = collection;
	}

	public int getDataCount() {
		return dataCount;
	}

	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
	}

	public List<FormatRowData> getFormatRowDatas() {
		return formatRowDatas;
	}

	public void setFormatRowDatas(List<FormatRowData> formatRowDatas) {
		this.formatRowDatas = formatRowDatas;
	}
}
