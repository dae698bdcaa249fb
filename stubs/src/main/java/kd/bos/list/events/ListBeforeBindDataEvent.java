// Stand-in for the host platform's before-bind event of a list grid, with the request that caused it.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.list.ListEvent;

public class ListBeforeBindDataEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final ListEvent listEvent;
	private boolean cancel;

	public ListBeforeBindDataEvent(Object source, ListEvent listEvent) {
		super(source);
		this.listEvent = listEvent;
	}

	public ListEvent getListEvent() {
		return listEvent;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
