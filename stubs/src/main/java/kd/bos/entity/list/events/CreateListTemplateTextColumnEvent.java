// Stand-in for the host platform's event raised when a list model builds its template text columns.
package kd.bos.entity.list.events;

import java.util.EventObject;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class CreateListTemplateTextColumnEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private AbstractColumnDesc columnDesc;

	public CreateListTemplateTextColumnEvent(Object source) {
		super(source);
	}

	public AbstractColumnDesc getColumnDesc() {
		return columnDesc;
	}

	public void setColumnDesc(AbstractColumnDesc columnDesc) {
		this.columnDesc = columnDesc;
	}
}
