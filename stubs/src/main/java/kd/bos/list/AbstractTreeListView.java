// Stand-in for the host platform's base of a list's grouping tree: a node click filters the list.
package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public abstract class AbstractTreeListView implements ITreeListView, TreeNodeClickListener {
	protected IListView view;
	protected TreeView treeview;
	protected ITreeModel treeModel;
	protected TreeNode root;

	@Override
	public void initialize(IListView view, TreeView treeView) {
		this.view = view;
		this.treeview = treeView;
		treeView.addTreeNodeClickListener(this);
	}

	@Override
	public TreeView getTreeView() {
		return treeview;
	}

	public TreeNode getRoot() {
		return root;
	}

	@Override
	public void refreshTreeNode(String nodeId) {
		refreshTreeNode(nodeId, true);
	}

	public abstract void refreshTreeNode(String nodeId, boolean isRefreshBillList);

	@Override
	public void treeNodeClick(TreeNodeEvent e) {
		ITreeModel model = getTreeModel();
		model.setCurrentNodeId(e.getNodeId());
		FilterParameter filterParameter = new FilterParameter();
		filterParameter.setFilter(model.getListFilter());
		BillList billList = view.getControl("billlistap");
		billList.setQueryFilterParameter(filterParameter);
		billList.refresh();
	}
}
