// Stand-in for the host platform's basedata controller call sources.
package kd.bos.form.field.events;

public enum BasedataControllerSourceEnum {
	FUZZY, LIST
}
