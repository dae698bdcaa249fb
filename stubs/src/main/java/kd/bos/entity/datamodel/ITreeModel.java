// Stand-in for the host platform's grouping-tree model of a list; the project's TreeListModel implements it.
package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

public interface ITreeModel {
	TreeNode getRoot();

	void setRoot(TreeNode root);

	boolean isRootVisable();

	Object getCurrentNodeId();

	void setCurrentNodeId(Object currentNodeId);

	List<QFilter> getTreeFilter();

	TreeNode refreshNode(Object nodeId);

	QFilter getListFilter();

	GroupProp getGroupProp();
}
