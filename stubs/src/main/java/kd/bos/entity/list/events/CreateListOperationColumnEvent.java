// Stand-in for the host platform's event raised when a list model builds its operation columns.
package kd.bos.entity.list.events;

import java.util.EventObject;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class CreateListOperationColumnEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private AbstractColumnDesc columnDesc;

	public CreateListOperationColumnEvent(Object source) {
		super(source);
	}

	public AbstractColumnDesc getColumnDesc() {
		return columnDesc;
	}

	public void setColumnDesc(AbstractColumnDesc columnDesc) {
		this.columnDesc = columnDesc;
	}
}
