// Stand-in for the host platform's event raised when a list cell's value is set.
package kd.bos.list.events;

import java.util.EventObject;

public class SetCellFieldValueArgs extends EventObject {
	private static final long serialVersionUID = 1L;

	public SetCellFieldValueArgs(Object source) {
		super(source);
	}
}
