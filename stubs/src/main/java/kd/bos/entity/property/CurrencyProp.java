// Stand-in for the host platform's currency field property.
package kd.bos.entity.property;

public class CurrencyProp extends BasedataProp {
	private static final long serialVersionUID = 1L;
}
