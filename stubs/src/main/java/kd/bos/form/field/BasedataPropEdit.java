// Stand-in for the host platform's basedata field editor control.
package kd.bos.form.field;

public class BasedataPropEdit extends FieldEdit {
}
