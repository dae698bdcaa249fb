// Stand-in for the host platform's tree control, with the tree's view state.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeDragListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;

public class TreeView extends Control {
	private final List<TreeNodeClickListener> treeNodeClickListeners = new ArrayList<>();
	private final List<TreeNodeQueryListener> treeNodeQueryListeners = new ArrayList<>();
	private final List<TreeNodeDragListener> treeNodeDragListeners = new ArrayList<>();
	private boolean dragEnable;

	public void addTreeNodeClickListener(TreeNodeClickListener listener) {
		treeNodeClickListeners.add(listener);
	}

	public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
		treeNodeQueryListeners.add(listener);
	}

	public void addTreeNodeDragListener(TreeNodeDragListener listener) {
		treeNodeDragListeners.add(listener);
	}

	public boolean isDragEnable() {
		return dragEnable;
	}

	public void setDragEnable(boolean dragEnable) {
		this.dragEnable = dragEnable;
	}

	/** The browser's expand of a node: the query listeners load its children. */
	public void queryTreeNodeChildren(Object parentNodeId, Object nodeId) {
		TreeNodeEvent e = new TreeNodeEvent(this, parentNodeId, nodeId);
		for (TreeNodeQueryListener listener : new ArrayList<>(treeNodeQueryListeners)) {
			listener.queryTreeNodeChildren(e);
		}
	}

	public void addNode(TreeNode node) {
		getClientViewProxy().invokeControlMethod(key, "addNode", node);
	}

	public void setRootVisible(boolean visible) {
		getClientViewProxy().invokeControlMethod(key, "setRootVisible", visible);
	}

	/** The browser's node click: records the focus and tells the click listeners. */
	public void treeNodeClick(Object parentNodeId, Object nodeId) {
		getTreeState().getState().put("focusNodeId", nodeId);
		TreeNodeEvent e = new TreeNodeEvent(this, parentNodeId, nodeId);
		for (TreeNodeClickListener listener : new ArrayList<>(treeNodeClickListeners)) {
			listener.treeNodeClick(e);
		}
	}

	public TreeState getTreeState() {
		return getClientViewProxy().getTreeState(key);
	}

	public void updateNode(TreeNode node) {
		getClientViewProxy().invokeControlMethod(key, "updateNode", node);
	}

	public void focusNodeWithoutChildren(TreeNode node) {
		getClientViewProxy().invokeControlMethod(key, "focusNode", node);
		getTreeState().getState().put("focusNodeId", node.getId());
	}

	/** The tree's checked, selected and focused nodes, kept in the page's control state map. */
	public static class TreeState {
		private final String key;
		private final Map<String, Object> state;

		public TreeState(String key, Map<String, Object> state) {
			this.key = key;
			this.state = state;
		}

		public String getKey() {
			return key;
		}

		public Map<String, Object> getState() {
			return state;
		}

		public String getFocusNodeId() {
			Object id = state.get("focusNodeId");
			return id == null ? null : id.toString();
		}

		@SuppressWarnings("unchecked")
		public List<Map<String, Object>> getSelectedNodes() {
			List<Map<String, Object>> nodes = (List<Map<String, Object>>) state.get("selectedNodes");
			return nodes == null ? new ArrayList<>() : nodes;
		}

		@SuppressWarnings("unchecked")
		public List<Map<String, Object>> getCheckedNodes() {
			List<Map<String, Object>> nodes = (List<Map<String, Object>>) state.get("checkedNodes");
			return nodes == null ? new ArrayList<>() : nodes;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public void check(List nodes) {
			state.put("checkedNodes", new ArrayList<>(nodes));
		}
	}
}
