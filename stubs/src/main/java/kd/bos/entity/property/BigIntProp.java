// Stand-in for the host platform's big integer field property.
package kd.bos.entity.property;

public class BigIntProp extends FieldProp {
	private static final long serialVersionUID = 1L;

	public BigIntProp() {
		super(Long.class);
	}
}
