// Stand-in for the host platform's tree node children query listener.
package kd.bos.form.control.events;

public interface TreeNodeQueryListener {
	default void queryTreeNodeChildren(TreeNodeEvent evt) {
	}
}
