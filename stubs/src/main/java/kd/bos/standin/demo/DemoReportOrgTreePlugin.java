// Demo report data plug-in of the tree: the demo orgs as nodes.
package kd.bos.standin.demo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.report.AbstractReportTreeDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.standin.DemoData;

/**
 * Only a null parentId yields nodes, one per bos_org row.
 */
public class DemoReportOrgTreePlugin extends AbstractReportTreeDataPlugin {
	@Override
	public List<TreeNode> query(ReportQueryParam queryParam, Object parentId) {
		List<TreeNode> nodes = new ArrayList<>();
		if (parentId == null) {
			for (Map<String, Object> org : DemoData.rows("bos_org")) {
				nodes.add(new TreeNode("", String.valueOf(org.get("id")), (String) org.get("name")));
			}
		}
		return nodes;
	}
}
