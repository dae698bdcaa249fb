// Stand-in for the host platform's bill type field editor control.
package kd.bos.form.field;

public class BillTypeEdit extends BasedataPropEdit {
}
