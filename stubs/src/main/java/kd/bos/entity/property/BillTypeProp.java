// Stand-in for the host platform's bill type field property.
package kd.bos.entity.property;

public class BillTypeProp extends BasedataProp {
	private static final long serialVersionUID = 1L;
}
