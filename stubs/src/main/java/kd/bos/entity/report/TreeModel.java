// Stand-in for the host platform's nodes of a report tree, kept as JSON in the report cache.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class TreeModel {
	private List<TreeNode> nodes = new ArrayList<>();

	public List<TreeNode> getNodes() {
		return nodes;
	}

	public void setNodes(List<TreeNode> nodes) {
		this.nodes = nodes;
	}
}
