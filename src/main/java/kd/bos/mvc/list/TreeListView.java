/*
 * Drives the grouping tree beside a list page. It builds or fetches the tree model, fills the tree
 * control and registers itself as listener for node expansion, node drag and toolbar button
 * clicks, passing each event to the list plugin proxy. A refresh reloads the current node from the
 * model and replays a node click, so the bill list queries again for that node. Permission and
 * use-organization filters for the grouping entity come from one static helper and are appended to
 * the tree filter before a refresh. initialize must run first, because it sets pluginProxy,
 * treeModel and root, which the other methods read.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Button;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.TreeNodeDragEvent;
import kd.bos.form.control.events.TreeNodeDragListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.AbstractTreeListView;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.IBaseDataService;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 树形控件事件监听，处理树形分组列表
 */
@ScriptDeprecated
@SdkPublic
public class TreeListView extends AbstractTreeListView implements TreeNodeQueryListener,TreeNodeDragListener,ClickListener {

	/**
	 * Span type shared by the EntityTracer span that each method opens.
	 */
	private static final String SPAN_TYPE_NAME = "list";
	/**
	 * Control keys whose visibility hideControl sets from the grouping property.
	 */
	private static final String ISCONTAINLOWER = "iscontainlower";
	private static final String IS_CONTAINNOW = "iscontainnow";

	/**
	 * Assigned in initialize and also handed to a new TreeListModel by getTreeModel, so a model
	 * built before initialize gets a null proxy.
	 */
	private ListViewPluginProxy pluginProxy;

	@Override
	public synchronized void initialize(IListView view, TreeView tv) {
		try (EntityTraceSpan span =  EntityTracer.create(SPAN_TYPE_NAME, "TreeListView.initialize")){
			super.initialize(view, tv);
			// The proxy must be set before getTreeModel below, which passes it into a newly built
			// model.
			pluginProxy = (ListViewPluginProxy) view.getService(FormViewPluginProxy.class);
			pluginProxy.setTreeListView(this);
			tv.addTreeNodeQueryListener(this);
			// The drag listener is registered only when the control allows dragging, so
			// treeNodeDragged is never called otherwise.
			if(tv.isDragEnable()){
			    tv.addTreeNodeDragListener(this);
			}
            // Buttons absent from the page are skipped by addButtonClickListener.
            addButtonClickListener("btnnew", "btnedit", "btndel");

			treeModel = getTreeModel();

			// 初始化树
			root = treeModel.getRoot();
			// With no root in the model, plugins may build one through fireInitializeTree; if
			// there is still none, initialization stops here, leaving the option controls and the
			// toolbar untouched and root null.
			if (root == null) {
				pluginProxy.fireInitializeTree();
				root = treeModel.getRoot();
				if (root == null ) {
					return;// 没有树节点!
				}
				// A root built by plugins is added to the control and stored back into the model.
				tv.addNode(root);
				treeModel.setRoot(root);
			}
			if (!treeModel.isRootVisable()) {
				tv.setRootVisible(false);
			}
			hideControl(treeModel, view);
			pluginProxy.fireSetCustomerParam();
			pluginProxy.fireInitTreeToolbar();
		}
	}

	/**
	 * 刷新树列表节点，先更新节点，再更新列表。
	 */
	@Override
	public void refresh() {
		// The list update comes from the replayed node click inside refreshTreeView.
		refreshTreeView();
	}

	/**
	 * 刷新树列表
	 */
	@Override
	public void refreshTreeView() {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "TreeListView.refreshTreeView")){
			String nodeId = (String)treeModel.getCurrentNodeId();
			// No node is current yet, for example before any node has been clicked, so there is
			// nothing to reload.
			if (StringUtils.isBlank(nodeId)) {
				return;
			}

			// 列表权限，即数据权限条件，直接拼个filter就OK
	        List<QFilter> permissionFilter = getPermissionFilter();
	        // Permission filters go into the model's tree filter list before the node reload, so
	        // the reload is limited by them.
	        if(!CollectionUtils.isEmpty(permissionFilter)){
	            treeModel.getTreeFilter().addAll(permissionFilter);
	        }

			TreeNode node = treeModel.refreshNode(nodeId);
			if (node != null) {
				treeview.updateNode(node);
				treeview.focusNodeWithoutChildren(node);
				// Replays a click on the reloaded node, with its parent id, so the list queries
				// again for it.
				treeview.treeNodeClick(node.getParentid(), nodeId);
			}
		}
	}

	/**
	 * 聚焦根节点，并按树的列表过滤条件重新查询
	 */
	@Override
	public void focusRootNode() {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "TreeListView.focusRootNode")){
			TreeNode root = getRoot();
			// The root becomes current, and the model's list filter is passed to the billlistap
			// list as its query filter.
			treeModel.setCurrentNodeId(root.getId());
			treeview.focusNodeWithoutChildren(root);
			// 传递筛选参数，刷新列表
			BillList billList = view.getControl("billlistap");
			FilterParameter filterParameter = new FilterParameter();
			filterParameter.setFilter(treeModel.getListFilter());
			billList.setQueryFilterParameter(filterParameter);
		}
	}

	@Override
	public void queryTreeNodeChildren(TreeNodeEvent e) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "TreeListView.queryTreeNodeChildren")){
			TreeNode node = e.getExpandedNode();
			// When the event carries no expanded node, the node is reloaded from the model by its
			// id.
			if (node == null) {
				String nodeId = (String)e.getNodeId();
				node = treeModel.refreshNode(nodeId);
			}
			if (node != null) {
				node.setIsOpened(true);
			}
			treeview.updateNode(node);
			treeview.focusNodeWithoutChildren(node);
			// The refreshed node is put back on the event so plugins handling the expand see its
			// loaded children.
			e.setExpandedNode(node);
			pluginProxy.fireExpendTreeNode(e);
		}
	}

	@Override
	public void click(EventObject e) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "TreeListView.click")){
			pluginProxy.fireTreeToolbarClick(e);
		}
	}


	/**
	 * 刷新树节点，先更新节点，再按需刷新列表
	 */
	public void refreshTreeNode(String nodeId,boolean isRefreshBillList){
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "TreeListView.refreshTreeNode")){
			// The node being refreshed is found under root, while the current node is found under
			// the model's root.
			TreeNode node = root.getTreeNode(nodeId);
			treeview.updateNode(node);
			//树列表左侧刷新
			String currNodeId = (String)treeModel.getCurrentNodeId();
			TreeNode currNode = treeModel.getRoot().getTreeNode(currNodeId);
			TreeNodeEvent event = null;
			// Focus stays on the current node when its id still resolves; otherwise the refreshed
			// node gets focus and becomes current. Example: current node B no longer found,
			// refresh A, so A is focused and set current.
			if (currNode != null) {
				treeview.focusNodeWithoutChildren(currNode);
				event = new TreeNodeEvent(this, currNode.getParentid(), currNodeId);
				// Without the flag only the tree and its focus change; treeNodeClick is what makes
				// the list query again.
				if (isRefreshBillList) {
					treeNodeClick(event);
				}
				
			} else {
				if (node != null) {
					treeview.focusNodeWithoutChildren(node);
					event = new TreeNodeEvent(this, node.getParentid(), node.getId());
					treeModel.setCurrentNodeId(node.getId()) ;
					if (isRefreshBillList) {
						treeNodeClick(event);
					}
				}
			}
		}
	}


	@Override
	public ITreeModel getTreeModel() {
		// Built lazily once per view, with the page cache and plugin proxy attached to the model.
		if (treeModel == null) {
			treeModel = new TreeListModel(view.getPageId(), view.getListModel().getDataEntityType());
			IPageCache pageCache = view.getService(IPageCache.class);
			((TreeListModel)treeModel).setCache(pageCache);
			((TreeListModel)treeModel).setPluginProxy(pluginProxy);
		}
		return treeModel;
	}

	@Override
	public List<Map<String, Object>> getSelectedNodes() {
		// Selection is read from the control's tree state as maps, not from the model.
		return treeview.getTreeState().getSelectedNodes();
	}

    private void addButtonClickListener(String ... ctlKeys) {
        for (String ctlKey : ctlKeys) {
            Button btn = (Button) view.getControl(ctlKey);
            if (btn != null) {
                btn.addClickListener(this);
            }
        }
    }
    
    @Override
    public void treeNodeDragged(TreeNodeDragEvent event) {
        // Without a grouping property the drag is ignored silently, and a grouping entity lacking
        // a parent property gets a message instead.
        GroupProp groupProp = treeModel.getGroupProp();
        if(groupProp == null){
            return;
        }
        if(groupProp.getEntityType().getProperty("parent") == null){
            view.showMessage(ResManager.loadKDString("该分组类别没有上级类别，不支持拖拽！", "TreeListView_1", "bos-form-mvc", new Object[0]));
            return;
        }
        Object sourceNodeId = event.getNodeId();
        Object targetNodeId = event.getToParentId();
        // A missing source or target id, or dropping a node onto itself, ends the check with no
        // message.
        if(sourceNodeId == null || targetNodeId == null){
            return;
        }else if(sourceNodeId.equals(targetNodeId)){
            return;
        }
        TreeNode sourceNode = root.getTreeNode((String)sourceNodeId);
        if(sourceNode == null){
            return;
        }
        // Looking for the target among the source's descendants catches a move below its own
        // subtree. Example: A has child B and A is dragged onto B, so B is found under A and the
        // message is shown.
        TreeNode targetNode = sourceNode.getTreeNode(targetNodeId.toString());
        if(targetNode != null){
            String msg = String.format(ResManager.loadKDString("%1$s已是%2$s的上级节点，不能作为%3$s的下级类别！", "TreeListView_2", "bos-form-mvc", new Object[0]), sourceNode.getText(), targetNode.getText(), targetNode.getText());
            view.showMessage(msg);
            return;
        }
    }
    
	/**
	 * 按分组属性控制“包含下级”“包含本级”选项的显示
	 */
	private void hideControl(ITreeModel treeModel, IListView view) {
		// Parent basedata grouping always hides include-lower and shows include-current per
		// isShowTreeNow; other groupings do the reverse with isShowTreeLower; with no grouping
		// both are hidden.
		GroupProp groupProp = treeModel.getGroupProp();
		if (groupProp != null) {
			if (groupProp instanceof ParentBasedataProp) {
				view.setVisible(false, ISCONTAINLOWER);
				view.setVisible(((ParentBasedataProp)groupProp).isShowTreeNow(), IS_CONTAINNOW);
			} else {
				view.setVisible(false, IS_CONTAINNOW);
				view.setVisible(groupProp.isShowTreeLower(), ISCONTAINLOWER);
			}
		} else {
			view.setVisible(false, IS_CONTAINNOW);
			view.setVisible(false, ISCONTAINLOWER);
		}
	}

    /**
     * 需要对基础数据或者对实体权限判断，相关方法都集成到这个里面
     */
    private List<QFilter> getPermissionFilter() {
        GroupProp groupProp = treeModel.getGroupProp();
        return getPermissionFilter(view, groupProp);
    }

    /**
     * 需要对基础数据或者对实体权限判断，相关方法都集成到这个里面
     */
    static List<QFilter> getPermissionFilter(IListView listView, GroupProp groupProp) {
        // Always returns a mutable list, empty when the view, grouping property or its entity type
        // is missing.
        List<QFilter> qFilters = new ArrayList<>(10);
        if (listView == null || groupProp == null || groupProp.getEntityType() == null) {
            return qFilters;
        }
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "TreeListView.getPermissionFilter")) {
            FormShowParameter formShowParameter = listView.getFormShowParameter();
            // Lookups, use organization and app id all come from ListShowParameter, so other show
            // parameters get no filters.
            if (!(formShowParameter instanceof ListShowParameter)) {
                // 非列表参数时不做权限过滤
                return qFilters;
            }
            ListShowParameter listShowParameter = (ListShowParameter)formShowParameter;
            BasedataEntityType entityType = groupProp.getEntityType();
            String bizAppId = ShowFormHelper.getBizAppId(formShowParameter);
            span.addLocaleTag("bizAppId", bizAppId);
            span.addLocaleTag("entityName", entityType.getName());
            // Each of the three filters below is added only when non-null and recorded as a trace
            // tag.
            PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
            if (permissionService != null) {
                Map<String, Object> customParams = new HashMap<>();
                // The lookup flag and use organization are passed so the permission service can
                // adjust the data permission filter for the current user.
                customParams.put("isLookUp", listShowParameter.isLookUp());
                customParams.put("UseOrgId", listShowParameter.getUseOrgId());
                QFilter dataPermWithOrg = permissionService.getDataPermWithOrg(
                    RequestContext.get().getCurrUserId(), bizAppId, entityType.getName(), customParams);
                if (dataPermWithOrg != null) {
                    qFilters.add(dataPermWithOrg);
                    span.addLocaleTag("dataPermWithOrg", dataPermWithOrg);
                }
            }
            // Special data permission is asked for the view permission on the grouping entity.
            QFilter specialDataFilter = PermissionFilterUtil.getSpecialDataPermissionFilter(bizAppId, entityType.getName(), "view");
            if (specialDataFilter != null) {
                qFilters.add(specialDataFilter);
                span.addLocaleTag("specialDataFilter", specialDataFilter);
            }
            // 基础数据按使用组织过滤
            IBaseDataService baseDataService = listView.getModel().getService(IBaseDataService.class);
            if (baseDataService != null) {
                QFilter baseDataFilter =
                    baseDataService.getBaseDataFilter(entityType.getName(), listShowParameter.getUseOrgIds(), false);
                if (baseDataFilter != null) {
                    qFilters.add(baseDataFilter);
                    span.addLocaleTag("baseDataFilter", baseDataFilter);
                }
            }
            return qFilters;
        }
    }
}
