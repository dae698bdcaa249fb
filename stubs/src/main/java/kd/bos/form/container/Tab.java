// Stand-in for the host platform's tab container control.
package kd.bos.form.container;

public class Tab extends Container {
}
