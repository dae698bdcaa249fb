// Stand-in for the host platform's relay of list and grouping-tree events to list plug-ins.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;

public class ListViewPluginProxy extends AbstractListViewPluginProxy {
	private ITreeListView treeListView;

	public ITreeListView getTreeListView() {
		return treeListView;
	}

	public void setTreeListView(ITreeListView treeListView) {
		this.treeListView = treeListView;
	}

	/** No list plug-in builds the tree here: the host's default root "All", over the top groups of the list's group field. */
	public void fireInitializeTree() {
		ITreeModel model = treeListView == null ? null : treeListView.getTreeModel();
		if (model == null || model.getRoot() != null || model.getGroupProp() == null) {
			return;
		}
		TreeNode root = new TreeNode("", "root", "All");
		root.setIsOpened(true);
		model.setRoot(root);
		model.setCurrentNodeId(root.getId());
		model.refreshNode(root.getId());
	}

	public void fireSetCustomerParam() {
	}

	public void fireInitTreeToolbar() {
	}

	public void fireExpendTreeNode(TreeNodeEvent e) {
	}

	public void fireTreeToolbarClick(EventObject e) {
	}

	public void fireRefreshNode(RefreshNodeEvent e) {
	}

	public void fireBuildTreeListFilter(BuildTreeListFilterEvent e) {
	}
}
