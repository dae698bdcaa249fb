// Stand-in for the host platform's tree on the left of a report page.
package kd.bos.report;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.TreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;

/**
 * Builds its tree model reflectively on first use, bound to the view's page and this control's
 * key; submitTask caches the task parameters under that pair before querying, and close clears
 * that entry.
 */
public class ReportTree extends TreeView {
	private String baseEntityId;
	private AbstractReportTreeModel treeModel;
	private String dataPlugin;

	/** The class name of the data plug-in that gives this tree's nodes. */
	public void setDataPlugin(String dataPlugin) {
		this.dataPlugin = dataPlugin;
	}

	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	/** The tree's model, the project's kd.bos.mvc.report.ReportTreeModel created by name. */
	public AbstractReportTreeModel getTreeModel() {
		if (treeModel == null) {
			try {
				treeModel = (AbstractReportTreeModel) Class.forName("kd.bos.mvc.report.ReportTreeModel")
						.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			treeModel.setView(view);
			treeModel.setPageId(view.getPageId());
			treeModel.setCtrlId(getKey());
			treeModel.setItemType((DynamicObjectType) view.getModel().getDataEntityType());
		}
		return treeModel;
	}

	public void submitTask(ReportQueryParam queryParam) {
		ReportTaskParam taskParam = new ReportTaskParam(queryParam, null);
		taskParam.setDataPlugin(dataPlugin);
		ReportCacheManager.getInstance().getCache().setReportTaskParam(view.getPageId(), getKey(), taskParam);
		getTreeModel().setAsynQuery(((IReportView) view).isAsynQuery());
		getTreeModel().query();
	}

	/** Sends the cached nodes to the client tree. */
	public void showData() {
		TreeModel model = ReportCacheManager.getInstance().getCache().getReportTreeModel(view.getPageId());
		if (model != null) {
			for (TreeNode node : model.getNodes()) {
				getClientViewProxy().invokeControlMethod(getKey(), "addNode", new Object[] {node});
			}
		}
	}

	public void close() {
		if (view != null) {
			ReportCacheManager.getInstance().getCache().clear(view.getPageId(), getKey());
		}
	}
}
