/*
 * Keeps the state of a list page's group tree (the root node, the current node, the tree filters
 * and the tree init info) both in fields and in the page cache, so that a new instance for the
 * same page id can restore it. The node tree is stored as gzip-compressed, Base64-encoded JSON
 * under "<pageId>.root". Every method that changes the tree rewrites that entry after changing the
 * in-memory nodes. Child nodes come first from a plugin RefreshNodeEvent and otherwise from a
 * group query built from the entity's GroupProp. getListFilter turns the current node into one
 * QFilter for the list rows. setCache must run before most methods, because they use pageCache
 * directly.
 */
package kd.bos.mvc.list;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.filter.QFilterDto;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeInitializeInfo;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.list.query.QueryFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sdk.annotation.ScriptDeprecated;

/**
 * tree的节点的管理
 *
 */
@ScriptDeprecated
public class TreeListModel implements ITreeModel {

    private static final Log log = LogFactory.getLog(TreeListModel.class);
    /**
     * Span type shared by every trace span this class opens.
     */
    private static final String SPAN_TYPE_NAME = "list";

    private String pageId;
    private TreeNode rootNode;
    /**
     * Built once in the constructor, e.g. page id "p1" gives "p1.root".
     */
    private String rootNodeCacheKey;
    private IPageCache pageCache;
    private int defaultQueryLevel = 1;
    private boolean rootVisable = true;
    private boolean nodeClickExpand = true;
    private String textFormat = "{name}";
    /**
     * Its properties are scanned for the first GroupProp, which drives the child queries, the list
     * filter and group deletion.
     */
    private EntityType dataEntityType;
    /**
     * Loaded lazily by getCurrentNodeId, but getListFilter reads this field directly, so there it
     * stays null until the getter or setCurrentNodeId has run on this instance.
     */
    private Object currentNodeId;
    private Object updateNodeId;
    /**
     * Filters for the group-node query; refreshNode appends the filters cached under
     * "customTreeFilter" and then writes the whole list to the cache key "treeFilter".
     */
    private List<QFilter> treeFilter = new ArrayList<>(10);
    /**
     * In-memory copy; when it is empty, getTreeListFilter falls back to the cached JSON.
     */
    private List<QFilter> treeListFilter = new ArrayList<>();

    public List<QFilter> getTreeListFilter() {
        // When the field is empty, the list is rebuilt from the JSON array of QFilterDto under
        // "treelistmodel.treeListFilter" and returned as a new list without being stored in the
        // field; a blank entry gives an empty list.
        if (treeListFilter.isEmpty()){
            String treeFilterStr = pageCache.get("treelistmodel.treeListFilter");
            List<QFilter> qFilters = new ArrayList<>(10);
            if (StringUtils.isBlank(treeFilterStr)) {
                return qFilters;
            }
            List<QFilterDto> qFilterDto = SerializationUtils.fromJsonStringToList(treeFilterStr, QFilterDto.class);
            for (QFilterDto filterDto : qFilterDto) {
                qFilters.add(QFilter.fromSerializedString(filterDto.getFilter()));
            }
            return qFilters;
        }else {
            return treeListFilter;
        }

    }

    public void setTreeListFilter(List<QFilter> treeListFilter) {
        // Each filter is stored as its serialized string wrapped in a QFilterDto, the same shape
        // that getTreeListFilter parses back.
        List<QFilterDto> filters = new ArrayList<>(10);
        for (QFilter qFilter : treeListFilter) {
            filters.add(new QFilterDto(qFilter.toSerializedString()));
        }
        pageCache.put("treelistmodel.treeListFilter", SerializationUtils.toJsonString(filters));
        this.treeListFilter = treeListFilter;
    }

    /**
     * Extra parameters passed to IQuery.getGroupNodes; getChildNodes puts the tree init info here
     * under "bos_getGroupNodes_treeNodeInitEvent", into whichever map is currently set.
     */
    private Map<String, Object> queryParas = new HashMap<>();
    /**
     * Receives the refresh and filter events; refreshNode checks it for null, while refreshNodes
     * and getListFilter call it directly.
     */
    ListViewPluginProxy proxy;
    // 根节点的id
    public static final String rootNodeId = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";

    /**
     * 页面切换的时候 树节点是否返回到根节点
     */
    public boolean gobackToRoot = true;

    /**
     * Cached under "bos.treelistmodel.treeNodeInit" and handed to the group query through
     * queryParas.
     */
    private TreeInitializeInfo treeInitializeInfo;

    /**
     * The page cache is not set here, so setCache must follow before the tree or the node ids are
     * used.
     */
    public TreeListModel(String pageId, EntityType dataEntityType) {
        this.pageId = pageId;
        this.dataEntityType = dataEntityType;
        rootNodeCacheKey = String.format("%s.root",pageId);
    }

    @Override
    public TreeNode getRoot() {
        // The field serves later calls on this instance; only the first call reads the cache, and
        // it returns null when neither the field nor the cache holds a root.
        if (rootNode != null) {
            return rootNode;
        }

        String rootNodeStr = pageCache.get(rootNodeCacheKey);

        if(StringUtils.isNotBlank(rootNodeStr)) {
            // The entry is stored compressed, so it is decompressed before JSON parsing.
            rootNode = SerializationUtils.fromJsonString(decompress(rootNodeStr),TreeNode.class);
        }
        return rootNode;
    }

    @Override
    public void setRoot(TreeNode root) {
        rootNode = root;
        pageCache.put(rootNodeCacheKey,compress(SerializationUtils.toJsonString(root)));
    }

    @Override
    public boolean isRootVisable() {
        return this.rootVisable;
    }

    public void setRootVisable(boolean val) {
        this.rootVisable = val;
    }

    @Override
    public Object getCurrentNodeId() {
        if (currentNodeId == null) {
            // The value is cached as a String, so after a reload the id is a String even if a Long
            // was set, e.g. 12L comes back as "12".
            currentNodeId = pageCache.get(String.format("%s.currentnodeid",pageId));
        }
        return currentNodeId;
    }

    @Override
    public void setCurrentNodeId(Object currentNodeId) {
        this.currentNodeId = currentNodeId;
        this.updateNodeId = currentNodeId;
        // toString is stored, so a null id throws here.
        pageCache.put(String.format("%s.currentnodeid",pageId),currentNodeId.toString());
    }

    public boolean isNodeClickExpand() {
        return nodeClickExpand;
    }

    public void setNodeClickExpand(boolean nodeClickExpand) {
        this.nodeClickExpand = nodeClickExpand;
    }

    public int getDefaultQueryLevel() {
        return defaultQueryLevel;
    }

    public void setDefaultQueryLevel(int level) {
        defaultQueryLevel = level;

    }

    public String getTextFormat() {
        return textFormat;
    }

    public void setTextFormat(String textFormat) {
        this.textFormat = textFormat;
    }


    @Override
    public List<QFilter> getTreeFilter() {
        return treeFilter;
    }

    public void setTreeFilter(List<QFilter> treeFilter) {
        this.treeFilter = treeFilter;
    }

    public TreeInitializeInfo getTreeInitializeInfo() {
        // Loads only once; with no page cache it just returns null.
        if( treeInitializeInfo == null && pageCache != null ){
            String treeNodeInitEventStr = pageCache.get("bos.treelistmodel.treeNodeInit");
            if (StringUtils.isNotBlank(treeNodeInitEventStr)) {
                treeInitializeInfo = SerializationUtils.fromJsonString(treeNodeInitEventStr, TreeInitializeInfo.class);
            }
        }
        return treeInitializeInfo;
    }

    public void setTreeInitializeInfo(TreeInitializeInfo treeInitializeInfo) {
        this.treeInitializeInfo = treeInitializeInfo;
        // A null argument clears only the field, so the getter then reloads the last cached value.
        if( pageCache != null && treeInitializeInfo != null ){
            pageCache.put("bos.treelistmodel.treeNodeInit", SerializationUtils.toJsonString(treeInitializeInfo));
        }
    }

    /**
     * Builds the root with the fixed rootNodeId, a localized text, a blank parent id, an empty
     * child list and the opened state; it also makes the root the current node, which writes to
     * the cache, but it does not call setRoot.
     */
    public TreeNode createRootNode() {
        TreeNode node = new TreeNode();
        node.setText(ResManager.loadKDString("全部", "TreeListModel_0", "bos-form-mvc", new Object[0]));
        node.setId(rootNodeId);
        node.setParentid("");
        node.addChildren(new ArrayList<TreeNode>());
        node.setIsOpened(true);
        setCurrentNodeId(rootNodeId);
        return node;
    }

    /**
     * 刷新nodeId的下级节点
     */
    @Override
    public TreeNode refreshNode(Object nodeId) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "TreeListModel.refreshNode")) {
            span.addTag("nodeId", String.valueOf(nodeId));
            // getNode falls back to a freshly built root when no root is stored; an unknown id
            // returns null here.
            TreeNode node = getNode(nodeId);
            if (node == null)
                return node;

            // Custom filters cached by other code are added to treeFilter before the query uses
            // it.
            String customTreeFilter = pageCache.get("customTreeFilter");
            if (StringUtils.isNotBlank(customTreeFilter)) {
                List<QFilterDto> qFilterDtos = SerializationUtils.fromJsonStringToList(customTreeFilter, QFilterDto.class);
                for (QFilterDto qFilterDto : qFilterDtos) {
                    treeFilter.add(QFilter.fromSerializedString(qFilterDto.getFilter()));
                }
            }
            List<QFilterDto> filters = new ArrayList<>(treeFilter.size());
            for (QFilter qFilter : treeFilter) {
                filters.add(new QFilterDto(qFilter.toSerializedString()));
            }

            pageCache.put("treeFilter", SerializationUtils.toJsonString(filters));

            List<TreeNode> list;
            // A plugin may supply the children through the event; a null list means the event was
            // not handled, so the default group query runs, while an empty list from a plugin is
            // kept as it is.
            RefreshNodeEvent refreshEvent = new RefreshNodeEvent(this, nodeId);
            if (proxy != null) {
                proxy.fireRefreshNode(refreshEvent);
            }

            list = refreshEvent.getChildNodes();
            if (list == null)
                list = getChildNodes(nodeId, node.getLongNumber());

            // An empty result is stored as null children rather than as an empty list.
            if (list.size() > 0) {
                node.setChildren(list);
            } else {
                node.setChildren(null);
            }

            // The refreshed node belongs to the rootNode tree, so the whole tree is written back.
            pageCache.put(rootNodeCacheKey,compress(SerializationUtils.toJsonString(rootNode)));

            return node;
        }
    }

    /**
     * 刷新nodeIds的下级节点
     */
    public Map<String, TreeNode> refreshNodes(List<Object> nodeIds) {
        // Lets the plugins handle the refresh of several nodes through one event, then rewrites
        // the cached tree from rootNode.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "TreeListModel.refreshNode")) {
            RefreshNodeEvent refreshEvent = new RefreshNodeEvent(this, nodeIds);

            proxy.fireRefreshNode(refreshEvent);

            Map<String, TreeNode> map = new HashMap<>();
            pageCache.put(rootNodeCacheKey,compress(SerializationUtils.toJsonString(rootNode)));

            return map;
        }
    }

    private TreeNode getNode(Object nodeId) {
        if (getRoot() == null) {
            rootNode = createRootNode();
            return rootNode;
        }
        // Looks the node up by the string form of its id anywhere under the root.
        return getRoot().getTreeNode(nodeId.toString());
    }

    private List<TreeNode> getChildNodes(Object parentId, String longNumber) {
        // An empty list is returned when the entity has no group property or the parent id is
        // null.
        GroupProp group = getGroupProp();

        if ((group == null) || (parentId == null)) {
            return new ArrayList<TreeNode>();
        }
        if (this.getTreeInitializeInfo() != null) {
            queryParas.put("bos_getGroupNodes_treeNodeInitEvent", this.getTreeInitializeInfo());
        }
        IQuery query = QueryFactory.createQuery();
        // For the root, top-level groups are queried with no parent id or long number, and each
        // result is then linked to the root's id.
        if (isRootNode(parentId)) {
            List<TreeNode> list = query.getGroupNodes(group, getTreeFilter(), textFormat, null, null, queryParas);

            for (TreeNode treeNode : list) {
                treeNode.setParentid(parentId.toString());
            }
            return list;
        }

        boolean existParentFiled = false;
        // Deeper levels are queried only if the group's entity has a ParentBasedataProp on its
        // main entity; otherwise the node gets no children.
        for (IDataEntityProperty prop : group.getEntityType().getProperties()) {
            if ((prop.getParent() instanceof MainEntityType) && (prop instanceof ParentBasedataProp)) {
                existParentFiled = true;
                break;
            }
        }
        if (!existParentFiled) {
            return new ArrayList<TreeNode>();
        }

        return query.getGroupNodes(group, getTreeFilter(), textFormat, parentId, longNumber, queryParas);
    }

    /**
     * 添加节点
     */
    public void addNode(Object currNodeId, TreeNode newNode) {
		// Uses the rootNode field directly, so getRoot or setRoot must have run on this instance;
		// an unknown currNodeId throws.
		TreeNode currNode =  rootNode.getTreeNode(currNodeId.toString());
		currNode.addChild(newNode);
		pageCache.put(rootNodeCacheKey,compress(SerializationUtils.toJsonString(rootNode)));
    }

    /**
     * 删除节点
     */
    public void deleteNode(TreeNode node, boolean includeChild) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "TreeListModel.deleteNode")) {
            removeNodeFromRoot(node, includeChild);
            pageCache.put(rootNodeCacheKey,compress(SerializationUtils.toJsonString(rootNode)));
        }
    }

    /**
     * 删除分组
     */
    public void deleteNodes(List<String> nodeIds, boolean includeChild) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "TreeListModel.deleteNodes")) {
            for (String nodeId : nodeIds) {
                // Every id must exist in the tree, since a null node throws inside
                // removeNodeFromRoot; the cache is written once after the loop.
                TreeNode node = rootNode.getTreeNode(nodeId);
                removeNodeFromRoot(node, includeChild);
            }
            pageCache.put(rootNodeCacheKey,compress(SerializationUtils.toJsonString(rootNode)));
        }
    }

    private void removeNodeFromRoot(TreeNode node, boolean includeChild) {
        // A blank parent id means the node hangs directly under the root.
        String parentId = node.getParentid();
        TreeNode parentNode;
        if (StringUtils.isBlank(parentId))
            parentNode = rootNode;
        else{
            parentNode = rootNode.getTreeNode(parentId);
        }
        if(includeChild){
            // 上级为"0"时直接从根节点删除
            if("0".equals(parentId)){
                rootNode.deleteChildNode(node.getId());
            }else {
                parentNode.deleteChildNode(node.getId());
            }

        }
        else{
            // Without includeChild only a leaf (null or empty children) is removed, and a node
            // that has children stays in place.
            List<TreeNode> list = node.getChildren();
            if (list == null || list.size() == 0){
                parentNode.deleteChildNode(node.getId());
            }
        }

        // Compared with equals against getCurrentNodeId, which may be a String after a reload; on
        // a match the selection moves to the parent id.
        if ((node.getId() != null) && (node.getId().equals(getCurrentNodeId()))) {
            setCurrentNodeId(parentId);
        }
    }

    @Override
    public QFilter getListFilter() {
        // No current node means no tree condition on the list.
        if (currentNodeId == null) {
            return null;
        }

        BuildTreeListFilterEvent args = new BuildTreeListFilterEvent(this, currentNodeId);
        // Plugins may add filters to the event or cancel it.
        proxy.fireBuildTreeListFilter(args);
        // On cancel the flag "isCacel" is cached as "true", and only the first plugin filter is
        // returned, or null when there is none.
        if (args.isCancel()) {
            pageCache.put("isCacel", "true");
            if (!args.getFilters().isEmpty()) {
                return args.getFilters().get(0);
            } else {
                return null;
            }
        } else {
            pageCache.put("isCacel", "false");
            GroupProp prop = getGroupProp();
            List<QFilter> filters = args.getFilters();
            // The root adds no group condition, so the list shows rows of every group.
            if (prop != null && !isRootNode(currentNodeId)) {
                Class<?> pkClass = prop.getDynamicComplexPropertyType().getPrimaryKey().getPropertyType();
                Object currNodeId;
                // Integer and Long primary keys are compared as Long, e.g. "1024" becomes 1024L;
                // other key types are compared as strings, and parseLong throws on non-numeric
                // ids.
                boolean number = pkClass == Integer.TYPE || pkClass == Integer.class || pkClass == Long.TYPE
                        || pkClass == Long.class;

                currNodeId = number ? Long.valueOf(Long.parseLong(String.valueOf(currentNodeId))) : currentNodeId.toString();
                // The event's own list is extended, so the plugin filters and the group filter are
                // joined together.
                filters.add(new QFilter(prop.getName(), "=", currNodeId));
            }

            return joinAllQFiltersToAnd(filters);
        }
    }

    /**
     * 将qfilters列表中的所有QFilter合并为一个
     */
    private QFilter joinAllQFiltersToAnd(List<QFilter> qfilters) {
        // distinct relies on QFilter.equals; the first filter becomes the accumulator and each
        // later one is passed to its and(); an empty list gives null.
        List<QFilter> newQfilters = qfilters.stream().distinct().collect(Collectors.toList());
        QFilter qfilter = null;
        for (QFilter filter : newQfilters) {
            if (qfilter == null) {
                qfilter = filter;
                continue;
            }
            qfilter.and(filter);
        }
        return qfilter;
    }

    /**
     * 删除节点
     */
    public IOperationResult deleteGroup(Object[] nodeIds) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "TreeListModel.deleteGroup")) {
            GroupProp prop = getGroupProp();
            // Custom groups are deleted by the base data helper; otherwise the first operation of
            // type "delete" with a non-blank key on the group's base entity is executed.
            if (prop.isCustom()) {
                BaseDataServiceHelper helper = new BaseDataServiceHelper();
                return helper.deleteFormGroup(nodeIds, prop);
            }
            else {
                String entityNumber = prop.getBaseEntityId();
                List<Map<String, Object>> operateList = EntityMetadataCache.getDataEntityOperate(entityNumber);
                String operationKey = "";
                for (Map<String, Object> map : operateList) {
                    String type = (String)map.get("type");
                    String key = (String)map.get("key");
                    if ("delete".equals(type) && StringUtils.isNotBlank(key)) {
                        operationKey = key;
                        break;
                    }
                }
                if (StringUtils.isNotBlank(operationKey)) {
                    OperateOption option = OperateOption.create();
                    if (pageCache != null) {
                        // Passes the app id cached under "bos_checkRightAppId" as the
                        // "currbizappid" variable of the operation.
                        String appId = pageCache.get("bos_checkRightAppId");
                        if (StringUtils.isNotBlank(appId))
                            option.setVariableValue("currbizappid", appId);
                    }
                    return OperationServiceHelper.executeOperate(operationKey, entityNumber, nodeIds, option);
                }

                // With no delete operation configured, a failed result is returned whose localized
                // message names the entity number.
                OperationResult result = new OperationResult();
                result.setSuccess(false);
                result.setMessage(String.format(ResManager.loadKDString("分组基础资料%s没有配置删除操作。", "TreeListModel_1", "bos-form-mvc", new Object[0]), new Object[]{entityNumber}));

                return result;
            }
        }
    }

    /**
     * 节点拖拽，修改上级分组
     */
    public boolean treeNodeUpdate(Object currentId, Object newParentId, GroupProp groupProp) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "TreeListModel.treeNodeUpdate")) {
            // Both ids must be non-blank; otherwise false is returned without calling the helper.
            if (StringUtils.isNotBlank(newParentId) && StringUtils.isNotBlank(currentId)) {
                BaseDataServiceHelper helper = new BaseDataServiceHelper();
                return helper.treeNodeUpdate(currentId, newParentId, groupProp);
            }
            return false;
        }
    }

    public void setCache(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    private IPageCache getCache() {
        // Builds a PageCache for this page id when none was set.
        if (pageCache == null) {
            pageCache = new PageCache(pageId);
        }
        return pageCache;
    }

    @Override
    public GroupProp getGroupProp() {
        // Returns the first GroupProp in property order, or null; it is looked up again on every
        // call.
        for (IDataEntityProperty prop : dataEntityType.getProperties()) {
            if (prop instanceof GroupProp) {
                return (GroupProp) prop;
            }
        }
        return null;
    }

    private boolean isRootNode(Object nodeId) {
        if (getRoot() == null)
            return false;
        // Compares the root id with the node id as strings, e.g. a Long id and its text form
        // match; it is false when no root is stored.
        return getRoot().getId().compareTo(nodeId.toString()) == 0;
    }

    public void setPluginProxy(ListViewPluginProxy proxy) {
        this.proxy = proxy;
    }

    public Map<String, Object> getQueryParas() {
        return queryParas;
    }

    public void setQueryParas(Map<String, Object> queryParas) {
        this.queryParas = queryParas;
    }

    public boolean isGobackToRoot() {
        return gobackToRoot;
    }

    public void setGobackToRoot(boolean gobackToRoot) {
        this.gobackToRoot = gobackToRoot;
    }

    /**
     * 添加节点
     */
    public void addNodes(Object currNodeId, List<TreeNode> newNodeList) {
        // Same precondition as addNode; all the nodes are attached before a single cache write.
        TreeNode currNode =  rootNode.getTreeNode(currNodeId.toString());
        for (TreeNode treeNode : newNodeList) {
            currNode.addChild(treeNode);
        }

        pageCache.put(rootNodeCacheKey,compress(SerializationUtils.toJsonString(rootNode)));
    }

    private String compress(String jsonString){
        try {
            //压缩字节数组
            try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                // The GZIP stream is closed before toByteArray so that its trailer is in the
                // output; reading the buffer inside this block would give incomplete data.
                try (GZIPOutputStream gzip = new GZIPOutputStream(byteArrayOutputStream)) {
                    gzip.write(jsonString.getBytes(StandardCharsets.UTF_8));
                }
                byte[] compressedBytes = byteArrayOutputStream.toByteArray();
                return Base64.getEncoder().encodeToString(compressedBytes);
            }
        } catch (Exception e) {
            // Any failure is logged and rethrown as a KDBizException carrying the original
            // message.
            log.info(e.getCause() != null ? e.getCause().toString() : e.getMessage());
            throw new KDBizException(
                    ResManager.loadKDString("字段信息压缩异常：%s，请联系管理员。","TreeListModel_3","bos-form-mvc",new Object[]{e.getMessage()}));
        }
    }

    private String decompress(String baseCompressed){
        //将Base64字符串转换为字节数组
        try {
            // Reverses compress: Base64 decode, gunzip, then read the result as UTF-8.
            byte[] compressedBytes =
                    Base64.getDecoder().decode(baseCompressed);
            //解压缩字节数组
            try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(compressedBytes)) {
                try (GZIPInputStream gzip = new GZIPInputStream(byteArrayInputStream)) {
                    try (InputStreamReader inputStreamReader = new InputStreamReader(gzip, StandardCharsets.UTF_8)) {
                        try (BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                            StringBuilder outStr = new StringBuilder();
                            String line;
                            // readLine drops the line terminators, so the lines are joined without
                            // separators.
                            while ((line = bufferedReader.readLine()) != null) {
                                outStr.append(line);
                            }
                            return outStr.toString();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures, including bad Base64 or non-gzip data, are logged and rethrown as a
            // KDBizException.
            log.info(e.getCause() != null ? e.getCause().toString() : e.getMessage());
            throw new KDBizException(
                    ResManager.loadKDString("字段信息解压缩异常：%s，请联系管理员。","TreeListModel_2","bos-form-mvc",new Object[]{e.getMessage()}));
        }
    }
}
