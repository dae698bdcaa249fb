// Stand-in for the host platform's assistant-data field property.
package kd.bos.entity.property;

public class AssistantProp extends BasedataProp {
	private static final long serialVersionUID = 1L;
}
