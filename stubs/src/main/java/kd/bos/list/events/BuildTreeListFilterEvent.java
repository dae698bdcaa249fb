// Stand-in for the host platform's event that lets plug-ins build the list filter of a tree node.
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BuildTreeListFilterEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final Object nodeId;
	private List<QFilter> filters = new ArrayList<>();
	private boolean cancel;

	public BuildTreeListFilterEvent(Object source, Object nodeId) {
		super(source);
		this.nodeId = nodeId;
	}

	public Object getNodeId() {
		return nodeId;
	}

	public List<QFilter> getFilters() {
		return filters;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
