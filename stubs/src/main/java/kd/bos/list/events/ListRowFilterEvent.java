// Stand-in for the host platform's event of a column filter on a list grid.
package kd.bos.list.events;

import java.util.EventObject;

public class ListRowFilterEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public ListRowFilterEvent(Object source) {
		super(source);
	}
}
