// Stand-in for the host platform's basedata field editor control.
package kd.bos.form.field;

public class BasedataPropEdit extends FieldEdit {

	private String refBasedataProp;
	private String refDisplayProp;

	/** The basedata field whose property this control shows, or null. */
	public String getRefBasedataProp() {
		return refBasedataProp;
	}

	public String getRefDisplayProp() {
		return refDisplayProp;
	}
}
