// Stand-in for the host platform's formatted cell values of one list row, in column order.
package kd.bos.entity.list;

import java.util.ArrayList;

public class FormatRowData extends ArrayList<Object> {
	private static final long serialVersionUID = 1L;
}
