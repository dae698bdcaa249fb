// Stand-in for the host platform's sub-entry (entry of an entry) entity type.
package kd.bos.entity;

public class SubEntryType extends EntryType {
	private static final long serialVersionUID = 1L;

	public SubEntryType(String name) {
		super(name);
	}
}
