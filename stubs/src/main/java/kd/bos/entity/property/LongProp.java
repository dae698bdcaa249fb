// Stand-in for the host platform's long integer field property.
package kd.bos.entity.property;

public class LongProp extends PKFieldProp {
	private static final long serialVersionUID = 1L;

	public LongProp() {
		super(Long.class);
	}
}
