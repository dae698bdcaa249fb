// Stand-in for the host platform's event raised when a list page's cells are filled.
package kd.bos.list.events;

import java.util.EventObject;

public class SetCellsDataEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public SetCellsDataEvent(Object source) {
		super(source);
	}
}
