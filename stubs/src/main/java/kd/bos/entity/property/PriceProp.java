// Stand-in for the host platform's price field property (decimal with a currency field).
package kd.bos.entity.property;

public class PriceProp extends AmountProp {
	private static final long serialVersionUID = 1L;
}
