/*
 * Handles a click on a node of the report tree: the right list is queried again with the cached
 * query parameter and the clicked node. When the tree names a base entity, the node id is loaded
 * as that entity's record (converted to the key's database type first); otherwise, or when
 * nothing loads, the node id itself is passed on.
 */
package kd.bos.mvc.report.click;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportTree;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.utils.DbTypeConverter;

public class ReportTreeNodeClick {

	private static final Log log = LogFactory.getLog(ReportTreeNodeClick.class);

	private ReportTreeNodeClick() {
		throw new IllegalStateException("ReportTreeNodeClick Utility class");
	}

	public static void treeNodeClick(TreeNodeEvent evt, ReportView view) {
		ReportList reportList = view.getReportList();
		if (reportList == null || evt.getNodeId() == null) {
			return;
		}
		Object selectedObj = getSelectedObj(view.getReportTree(), String.valueOf(evt.getNodeId()));
		reportList.submitTask(view.getReportCache().getReportQueryParam(view.getPageId()), selectedObj);
	}

	private static Object getSelectedObj(ReportTree reportTree, String nodeId) {
		if (reportTree == null || StringUtils.isEmpty(reportTree.getBaseEntityId())) {
			return nodeId;
		}
		try {
			MainEntityType entityType = EntityMetadataCache.getDataEntityTypeById(reportTree.getBaseEntityId());
			if (entityType == null) {
				return nodeId;
			}
			Object id = DbTypeConverter.safeConvert(entityType.getPrimaryKey().getDbType(), nodeId);
			DynamicObject[] selectedObjs = BusinessDataServiceHelper.load(new Object[] { id }, entityType);
			if (selectedObjs != null && selectedObjs.length > 0) {
				return selectedObjs[0];
			}
		} catch (Exception e) {
			log.warn("ReportTreeNodeClick.getSelectedObj", e);
		}
		return nodeId;
	}
}
