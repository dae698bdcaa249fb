// Stand-in for the host platform's measure-unit field property.
package kd.bos.entity.property;

public class UnitProp extends BasedataProp {
	private static final long serialVersionUID = 1L;
}
