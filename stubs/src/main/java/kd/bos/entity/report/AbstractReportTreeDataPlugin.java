// Stand-in for the host platform's base of a report tree's data plug-in: the nodes under a parent.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

public abstract class AbstractReportTreeDataPlugin {
	/** The nodes for the query under the parent id (null: the top nodes). */
	public abstract List<TreeNode> query(ReportQueryParam queryParam, Object parentId);
}
