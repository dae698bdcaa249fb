// Stand-in for the host platform's tree node drag listener.
package kd.bos.form.control.events;

public interface TreeNodeDragListener {
	default void treeNodeDragged(TreeNodeDragEvent evt) {
	}
}
