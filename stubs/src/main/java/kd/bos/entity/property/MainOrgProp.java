// Stand-in for the host platform's main organization field property.
package kd.bos.entity.property;

public class MainOrgProp extends OrgProp {
	private static final long serialVersionUID = 1L;
}
