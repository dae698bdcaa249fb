// Stand-in for the host platform's grouping tree beside a list.
package kd.bos.list;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.TreeView;

public interface ITreeListView {
	void initialize(IListView view, TreeView treeView);

	ITreeModel getTreeModel();

	TreeView getTreeView();

	void refresh();

	void refreshTreeView();

	void refreshTreeNode(String nodeId);

	void focusRootNode();

	List<Map<String, Object>> getSelectedNodes();
}
