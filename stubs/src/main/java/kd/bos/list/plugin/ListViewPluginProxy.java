// Stand-in for the host platform's relay of list and grouping-tree events to list plug-ins.
package kd.bos.list.plugin;

import java.util.EventObject;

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

	public void fireInitializeTree() {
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
