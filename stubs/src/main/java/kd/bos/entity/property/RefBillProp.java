// Stand-in for the host platform's bill reference field property.
package kd.bos.entity.property;

public class RefBillProp extends BasedataProp {
	private static final long serialVersionUID = 1L;
}
