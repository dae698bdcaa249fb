// Stand-in for the host platform's default value of a field.
package kd.bos.entity.property;

public class FieldDefValue {
	private Object defValue;

	public FieldDefValue() {
	}

	public FieldDefValue(Object defValue) {
		this.defValue = defValue;
	}

	public Object getDefValue() {
		return defValue;
	}

	public void setDefValue(Object defValue) {
		this.defValue = defValue;
	}
}
