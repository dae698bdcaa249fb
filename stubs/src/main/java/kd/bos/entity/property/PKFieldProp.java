// Stand-in for the host platform's primary-key field property.
package kd.bos.entity.property;

public class PKFieldProp extends FieldProp {
	private static final long serialVersionUID = 1L;

	public PKFieldProp(Class<?> propertyType) {
		super(propertyType);
	}
}
