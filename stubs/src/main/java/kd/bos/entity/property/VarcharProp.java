// Stand-in for the host platform's varchar field property.
package kd.bos.entity.property;

public class VarcharProp extends PKFieldProp {
	private static final long serialVersionUID = 1L;

	public VarcharProp() {
		super(String.class);
	}
}
