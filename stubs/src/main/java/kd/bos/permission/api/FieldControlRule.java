// Stand-in for the host platform's field-permission rule of one record: the fields the user may not read or write.
package kd.bos.permission.api;

import java.util.HashSet;
import java.util.Set;

public class FieldControlRule {
	private Set<String> canNotReadFields = new HashSet<>();
	private Set<String> canNotWriteFields = new HashSet<>();

	public Set<String> getCanNotReadFields() {
		return canNotReadFields;
	}

	public Set<String> getCanNotWriteFields() {
		return canNotWriteFields;
	}
}
