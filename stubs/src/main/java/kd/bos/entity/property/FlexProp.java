// Stand-in for the host platform's flex (multi-dimension) field property.
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {
	private static final long serialVersionUID = 1L;
	private String basePropertyKey;

	public String getBasePropertyKey() {
		return basePropertyKey;
	}

	public void setBasePropertyKey(String basePropertyKey) {
		this.basePropertyKey = basePropertyKey;
	}
}
