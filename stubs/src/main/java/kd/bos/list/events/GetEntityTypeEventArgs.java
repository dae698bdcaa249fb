// Stand-in for the host platform's event that lets plug-ins replace the entity type a list queries.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.MainEntityType;

public class GetEntityTypeEventArgs extends EventObject {
	private static final long serialVersionUID = 1L;

	private MainEntityType newEntityType;

	public GetEntityTypeEventArgs(Object source, MainEntityType entityType) {
		super(source);
		this.newEntityType = entityType;
	}

	public MainEntityType getNewEntityType() {
		return newEntityType;
	}

	public void setNewEntityType(MainEntityType newEntityType) {
		this.newEntityType = newEntityType;
	}
}
