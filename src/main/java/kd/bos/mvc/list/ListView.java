/*
 * The list page view of bill, basedata and lookup lists. Its events reach list plug-ins through a
 * ListViewPluginProxy. Each initialisation registers the grid listeners and, when the page has a
 * "treeview" control, builds the grouping tree beside the grid; a tree without a root node is not
 * focused. Export with a template is not available yet.
 */
package kd.bos.mvc.list;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.ITreeListView;
import kd.bos.list.plugin.ListViewPluginProxy;

/**
 * 列表界面
 */
public class ListView extends AbstractListView {

	private TreeListView treeListView;

	@Override
	public void initialize(FormShowParameter formShowParameter) {
		super.initialize(formShowParameter);
		// The grid key is known only after initialContext, which the base initialize runs last.
		this.registerListener();
		this.getTreeListView();
	}

	@Override
	protected FormViewPluginProxy createPluginProxy() {
		return new ListViewPluginProxy();
	}

	@Override
	public ITreeListView getTreeListView() {
		if (treeListView == null) {
			TreeView treeView = this.getControl(TREEVIEWID);
			if (treeView != null) {
				// Kept before initialize, so calls back from the tree see it instead of building
				// another one.
				treeListView = new TreeListView();
				treeListView.initialize(this, treeView);
			}
		}
		return treeListView;
	}

	@Override
	public void focusRootNode() {
		if (this.getTreeListView() != null && treeListView.getRoot() != null) {
			treeListView.focusRootNode();
		}
	}

	@Override
	public void export(long templateId, boolean selectedFields) {
		throw new UnsupportedOperationException("List export is not available yet.");
	}
}
