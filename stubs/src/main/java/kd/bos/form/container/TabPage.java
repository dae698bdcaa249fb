// Stand-in for the host platform's tab page container control.
package kd.bos.form.container;

public class TabPage extends Container {
}
