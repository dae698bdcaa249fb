// Stand-in for the host platform's field-permission rules of a user on an entity.
package kd.bos.permission.api;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class FieldControlRules implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Set<String> canNotReadFields = new HashSet<>();

	/** The fields of the entity the user may not see. */
	public Set<String> getCanNotReadFields() {
		return canNotReadFields;
	}
}
