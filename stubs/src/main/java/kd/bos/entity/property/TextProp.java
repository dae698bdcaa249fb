// Stand-in for the host platform's text field property.
package kd.bos.entity.property;

public class TextProp extends FieldProp {
	private static final long serialVersionUID = 1L;
	private boolean password;

	public TextProp() {
		super(String.class);
	}

	public boolean isPassword() {
		return password;
	}

	public void setPassword(boolean password) {
		this.password = password;
	}
}
