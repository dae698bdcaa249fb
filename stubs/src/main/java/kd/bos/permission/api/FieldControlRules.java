// Stand-in for the host platform's field-permission rules of a user on an entity.
package kd.bos.permission.api;

import java.io.Serializable;

public class FieldControlRules implements Serializable {
	private static final long serialVersionUID = 1L;
}
