// Stand-in for the host platform's multi-select combo field property.
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
	private static final long serialVersionUID = 1L;
}
