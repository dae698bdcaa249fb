// Stand-in for the host platform's selected list rows.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
	private static final long serialVersionUID = 1L;
	private boolean clearFlag;

	/** The distinct primary keys of the rows, in order. */
	public Object[] getPrimaryKeyValues() {
		Set<Object> pks = new LinkedHashSet<>();
		for (ListSelectedRow row : this) {
			pks.add(row.getPrimaryKeyValue());
		}
		return pks.toArray();
	}

	/** One row per bill (distinct primary key), dropping entry rows of a bill already listed. */
	public ListSelectedRowCollection getBillListSelectedRowCollection() {
		ListSelectedRowCollection bills = new ListSelectedRowCollection();
		Set<Object> pks = new LinkedHashSet<>();
		for (ListSelectedRow row : this) {
			if (pks.add(row.getPrimaryKeyValue())) {
				bills.add(row);
			}
		}
		return bills;
	}

	public boolean isClearFlag() {
		return clearFlag;
	}

	public void setClearFlag(boolean clearFlag) {
		this.clearFlag = clearFlag;
	}
}
