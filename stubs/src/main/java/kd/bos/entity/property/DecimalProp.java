// Stand-in for the host platform's decimal field property.
package kd.bos.entity.property;

import java.math.BigDecimal;

public class DecimalProp extends FieldProp {
	private static final long serialVersionUID = 1L;
	private int scale = 10;
	private String controlPropName;

	public DecimalProp() {
		super(BigDecimal.class);
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getControlPropName() {
		return controlPropName;
	}

	public void setControlPropName(String controlPropName) {
		this.controlPropName = controlPropName;
	}
}
