// Stand-in for the host platform's root container of a form's control tree.
package kd.bos.form.container;

public class FormRoot extends Container {
}
