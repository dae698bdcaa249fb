// Stand-in for the host platform's field editor control bound to a model property.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
	private String fieldKey;

	public String getFieldKey() {
		return fieldKey != null ? fieldKey : key;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public IDataEntityProperty getProperty() {
		return getModel() == null ? null : getModel().getDataEntityType().findProperty(getFieldKey());
	}

	/** The browser's change of the field's value. */
	public void setValue(Object value) {
		getModel().setValue(getFieldKey(), value);
	}

	/** Shows or hides the field; the policy names the layout it applies to (blank: all). */
	public void setVisible(String policy, Boolean visible) {
		getClientViewProxy().setFieldProperty(key, "vi", visible);
	}

	/** Locks or unlocks the field, in one entry row or (-1) in all. */
	public void setEnable(String policy, boolean enable, int row) {
		getClientViewProxy().setFieldProperty(key, "l", !enable);
	}

	private int visibleIntegerVal;
	private int lockIntegerVal;

	/** The key of the entry grid showing the field, or null for a header field. */
	public String getEntryControlKey() {
		IDataEntityProperty property = getProperty();
		return property != null && property.getParent() instanceof EntryType ? property.getParent().getName() : null;
	}

	public void setMustInput(boolean mustInput) {
		getClientViewProxy().setFieldProperty(key, "mi", mustInput);
	}

	/** The field's visibility flags per status, as declared in its metadata. */
	public int getVisibleIntegerVal() {
		return visibleIntegerVal;
	}

	/** The field's lock flags per status, as declared in its metadata. */
	public int getLockIntegerVal() {
		return lockIntegerVal;
	}
}
