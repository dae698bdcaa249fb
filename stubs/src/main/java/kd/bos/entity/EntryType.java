// Stand-in for the host platform's entry (sub-table) entity type.
package kd.bos.entity;

public class EntryType extends EntityType {
	private static final long serialVersionUID = 1L;

	public EntryType() {
	}

	public EntryType(String name) {
		super(name);
	}
}
