// Stand-in for the host platform's quantity field property (decimal with a unit field).
package kd.bos.entity.property;

public class QtyProp extends DecimalProp {
	private static final long serialVersionUID = 1L;
}
