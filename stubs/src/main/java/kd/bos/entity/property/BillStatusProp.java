// Stand-in for the host platform's bill status field property.
package kd.bos.entity.property;

public class BillStatusProp extends ComboProp {
	private static final long serialVersionUID = 1L;
}
