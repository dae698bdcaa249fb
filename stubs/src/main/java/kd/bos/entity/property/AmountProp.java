// Stand-in for the host platform's amount field property (decimal with a currency field).
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {
	private static final long serialVersionUID = 1L;
}
