// Stand-in for the host platform's check-box field property.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
	private static final long serialVersionUID = 1L;

	public BooleanProp() {
		super(Boolean.class);
	}
}
