/*
 * Builds the rows, column index and counts that a bill list shows, page by page. Setters write
 * into one BillListContext, which is shared with the default ListDataProvider and passed to every
 * QueryBuilderContext. setListFields resolves the visible, key and primary-key fields and then
 * prepares the provider, either a new ListDataProvider or the one given to setProvider, adding
 * flex-field and name-version filters and the sort order. Each fetch or count first rebuilds the
 * QueryBuilder in setQueryBuilder, then calls the provider inside a base-data sync context, a
 * read/write-split context and an archive route when one applies. getData then formats each row,
 * applies field permission rules and desensitization, and returns positional arrays plus a map
 * from column key to position.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.bdsync.BDSyncThreadContext;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.privacy.PrivacyCenterTools;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.db.splittingread.RW;
import kd.bos.db.splittingread.RWContext;
import kd.bos.db.splittingread.RWScenes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.ExtendedEntityTypeByFlexPropResult;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.datamodel.BillListConfig;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListModelContext;
import kd.bos.entity.datamodel.QueryType;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.RegisterPropertyArgs;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.flex.FlexBDFilter;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.FormatRowData;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.NumberColumnDesc;
import kd.bos.entity.list.column.OrgColumnDesc;
import kd.bos.entity.list.column.OrgEntryPropColumnDesc;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.events.CreateListOperationColumnEvent;
import kd.bos.entity.list.events.CreateListTemplateTextColumnEvent;
import kd.bos.entity.list.option.ListShowZeroConfig;
import kd.bos.entity.list.option.ListShowZeroType;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.nameversion.NameVersionBDFilter;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.field.format.FieldFormatContext;
import kd.bos.form.field.format.FieldFormatHandler;
import kd.bos.form.field.format.FieldFormatResult;
import kd.bos.lang.Lang;
import kd.bos.list.ListColumnCompareServiceHelper;
import kd.bos.list.service.PackageDataServiceIn;
import kd.bos.list.service.PackageDataServiceResults;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.util.DevportalCommonUtil;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 列表模型类
 * 
 */
@ScriptDeprecated
@SdkPublic
public class ListModel implements IListModel {

	/**
	 * Span type used for both the getData and the packageData trace spans.
	 */
	private static final String SPAN_TYPE_NAME = "list";
	/**
	 * Key for the total row count, used both in packageData's map and in getData's result.
	 */
	private static final String DATACOUNT = "datacount";

	/**
	 * Created in the constructor so setters work at once. Almost all query state lives here, and
	 * the same instance goes to a default ListDataProvider and to every QueryBuilderContext, so
	 * changes made through this model are seen by the provider and the query builder.
	 */
	private BillListContext billListContext;

	/**
	 * Stays null until setListModelContext runs, so reads either check for null or go through
	 * getOrCreateListModelContext.
	 */
	private ListModelContext listModelContext;

	/**
	 * Null until setProvider or initListDataProvider assigns it, and every fetch, count and
	 * getQueryResult call dereferences it.
	 */
	private IListDataProvider provider;

	/**
	 * Set to true by initListDataProvider when a provider was already supplied. It decides whether
	 * select-all may drop fields and whether key fields are kept, and it feeds the first flag of
	 * QueryBuilderContext.
	 */
	private boolean isCustomListDataProvider;

	public ListModel() {
		billListContext = new BillListContext();
	}

	public BillListContext getBillListContext() {
		return billListContext;
	}

	/**
	 * 设置是否有默认排序
	 * 
	 */
	public void setDefaultOrder(boolean defaultOrder) {
		billListContext.setDefaultOrder(defaultOrder);
	}

	/**
	 * 设置字段权限规则
	 * 
	 */
	public void setFieldCotnrolRules(FieldControlRules fieldControlRules) {
		this.billListContext.setFieldControlRules(fieldControlRules);
	}

	/**
	 * Copies the app id, the check-right app id and the root page id into billListContext only at
	 * this moment, so later changes to the same context object are not copied. A null argument
	 * throws NullPointerException on the first getter.
	 */
	public void setListModelContext(ListModelContext listModelContext) {
		this.listModelContext = listModelContext;

		billListContext.setAppId(listModelContext.getAppId());
		billListContext.setCheckRightAppId(listModelContext.getCheckRightAppId());
		billListContext.setRootPageId(listModelContext.getRootPageId());
	}

	public ListModelContext getListModelContext() {
		return listModelContext;
	}

	/**
	 * Creates an empty context on first use and keeps it, so getData and getSummaryResults can
	 * read export and sum options with default values when no context was set.
	 */
	private ListModelContext getOrCreateListModelContext() {
		if (listModelContext == null) {
			listModelContext = new ListModelContext();
		}
		return listModelContext;
	}

	public IListDataProvider getProvider() {
		return provider;
	}

	/**
	 * 设置列表数据提供者，可自定义列表模型取数的逻辑
	 * 
	 */
	public void setProvider(IListDataProvider provider) {
		this.provider = provider;
	}

	/**
	 * 设置列表字段
	 * 
	 */
	@Override
	public void setListFields(List<ListField> listFields) {
		// The provider is rebuilt here from the current entity type, the filter parameter and the
		// register-property listeners, so those should be set before this call. The filter
		// parameter's QFilters and sort order reach the provider only in initListDataProvider.
		billListContext.setListFields(listFields);
		initListDataProvider();
	}

	/**
	 * 是否为lookup模式
	 * 
	 */
	public boolean isLookup() {
		return billListContext.isLookup();
	}

	/**
	 * 设置是否为lookup模式
	 * 
	 */
	public void setLookup(boolean lookup) {
		billListContext.setLookup(lookup);
	}

	/**
	 * 设置实体id
	 * 
	 */
	public void setEntityId(String entityId) {
		billListContext.setEntityId(entityId);
	}

	public String getEntityId() {
		return billListContext.getEntityId();
	}

	public String getPageId() {
		return billListContext.getPageId();
	}

	/**
	 * 设置页面id
	 *
	 */
	@Override
	public void setPageId(String pageId) {
		billListContext.setPageId(pageId);
	}

	/**
	 * 设置过滤参数
	 * 
	 */
	@Override
	public void setFilterParameter(FilterParameter parameter) {
		billListContext.setFilterParameter(parameter);
	}

	public FilterParameter getFilterParameter() {
		return billListContext.getFilterParameter();
	}

	/**
	 * 路由key，不为空时查询数据走归档路由
	 * 
	 */
	public String getRouteKey() {
		return billListContext.getRouteKey();
	}

	public void setRouteKey(String routeKey) {
		billListContext.setRouteKey(routeKey);
	}

	/***
	 * 归档key
	 * 
	 */
	public String getAchiveKey() {
		return billListContext.getAchiveKey();
	}

	public void setAchiveKey(String achiveKey) {
		billListContext.setAchiveKey(achiveKey);
	}

	/**
	 * 此模型使用的实体定义，未设置时按实体id从元数据缓存获取
	 * 
	 */
	@Override
	public EntityType getDataEntityType() {
		// Loads the type from the metadata cache by entity id once and then keeps it in
		// billListContext, so later calls return that same object until setDataEntityType replaces
		// it.
		if (billListContext.getEntityType() == null) {
			billListContext.setEntityType(EntityMetadataCache.getDataEntityType(getEntityId()));
		}
		return billListContext.getEntityType();
	}

	public void setDataEntityType(EntityType entityType) {
		billListContext.setEntityType(entityType);
	}

	/**
	 * 分页获取要显示的数据
	 * 
	 */
	public Map<String, Object> getData(int start, int limit) {
		return getData(start, limit, false, false);
	}

	/**
	 * 只用于数据导出场景
	 * 
	 */
	public void queryExportData(int start, int limit) {
		// The returned map is thrown away. Callers get the export rows from the QueryResult, where
		// packageData stores them through setFormatRowDatas.
		getData(start, limit, false, true);
	}

	/**
	 * 返回QING数据集合
	 * 
	 */
	@Override
	public Map<String, Object> getQingData(int start, int limit) {
		return getData(start, limit, true, false);
	}

	/**
	 * Runs only when listeners are registered. It swaps the provider's entity type for a clone
	 * extended by flex properties, built from the select fields and the not-compare fields, and
	 * appends the extra QFilters from that extension to the provider's filter list.
	 */
	private void fireRegisterPropertyListener() {
		if (!registerPropertyListeners.isEmpty()) {
			ExtendedEntityTypeByFlexPropResult extendedEntityTypeByFlexPropResult = EntityTypeUtil
					.extendMainEntityTypeByFlexProp(getDataEntityType(), billListContext.getSelectFields(),
							billListContext.getSelectFieldsWithNotCompare(), registerPropertyListeners);
			provider.setEntityType(extendedEntityTypeByFlexPropResult.getCloneEntityType());
			provider.getQFilters().addAll(extendedEntityTypeByFlexPropResult.getQFilters());
		}

	}

	private QFilter buildNotCompareFilter(RegisterPropertyArgs registerPropertyResult) {
		if (registerPropertyResult == null) {
			return null;
		}
		if (isContainDemensionProp(billListContext.getSelectFieldsWithNotCompare(),
				registerPropertyResult.getDimensionPropName())
				&& registerPropertyResult.getQFilter() != null) {
			return registerPropertyResult.getQFilter()
					.or(QFilter.emptyOrNotExists(registerPropertyResult.getQFilter().getProperty()));
		}
		return null;
	}

	private boolean isContainDemensionProp(List<String> includeProperties, String dimensionPropName) {
		for (String selectField : includeProperties) {
			if (selectField.split("\\.")[0].equals(dimensionPropName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resolves the field lists, then creates or reconfigures the provider, then applies
	 * register-property listeners, and only after that adds converted filters. The order matters
	 * because the filter conversion uses provider.getEntityType(), which by then may be the
	 * extended clone.
	 */
	protected void initListDataProvider() {
		List<ListField> validListFields = EntityTypeUtil.getAllListField(getDataEntityType(),
				billListContext.getListFields(), billListContext.isNeedKeyFields());

		// This list only feeds the primary-key lookup below: the raw list fields, plus key fields
		// when they are needed.
		List<ListField> listFieldsWithKeyFields = new ArrayList<>();
		listFieldsWithKeyFields.addAll(billListContext.getListFields());

		// 加上key字段
		List<ListField> validKeyListFields = new ArrayList<>();

		// With key fields needed, they are added to the pk lookup list. Otherwise only the main
		// org field is added, to both the key list and the valid list, and only if it is present
		// and not already listed. The cast throws ClassCastException for an entity type that is
		// not a MainEntityType.
		if (billListContext.isNeedKeyFields()) {
			validKeyListFields = EntityTypeUtil.getKeyFields(getDataEntityType());
			listFieldsWithKeyFields.addAll(validKeyListFields);
		} else {
			// 默认加上主组织字段
			ListField mainOrgListField = EntityTypeUtil.getMainOrgListField((MainEntityType) getDataEntityType());
			if (mainOrgListField != null && !validListFields.contains(mainOrgListField)) {
				validKeyListFields.add(mainOrgListField);
				validListFields.add(mainOrgListField);
			}

		}

		// 有效的主键字段
		List<ListField> validPkListFields = EntityTypeUtil.getValidPkFields(getDataEntityType(),
				listFieldsWithKeyFields);

		// 未设置provider时使用默认的ListDataProvider
		if (provider == null) {
			// The provider gets its own copy, so the narrowing that select-all does later on the
			// provider's fields does not change validListFields.
			List<ListField> queryListFields = new ArrayList<ListField>();
			queryListFields.addAll(validListFields);
			provider = new ListDataProvider(getDataEntityType(), queryListFields, validPkListFields, validKeyListFields);
			((ListDataProvider) provider).setBillListContext(billListContext);
		} else {
			// A supplied provider is reconfigured on every call and its filter list is cleared, so
			// calling setListFields again does not pile up filters from earlier calls.
			if (provider instanceof ListDataProvider) {
				((ListDataProvider) provider).setBillListContext(billListContext);
			}
			// 设置列表字段
			isCustomListDataProvider = true;
			provider.setEntityType(getDataEntityType());
			provider.setListFields(validListFields);
			provider.setPKFields(validPkListFields);
			provider.setKeyFields(validKeyListFields);
			if (provider.getQFilters() != null) {
				provider.getQFilters().clear();
			}
		}
		// Tells the provider whether it was supplied or created here.
		provider.setCustomListDataProvider(isCustomListDataProvider);

		fireRegisterPropertyListener();

		// The provider's getQFilters() must return a non-null, mutable list at this point and in
		// fireRegisterPropertyListener, because filters are appended to it directly.
		FilterParameter filterParameter = billListContext.getFilterParameter();
		if (filterParameter != null) {
			// 需处理灵活域过滤条件
			List<BiFunction<List<QFilter>, IDataEntityType, List<QFilter>>> convertQFilterFuns = new ArrayList<>();
			convertQFilterFuns.add(FlexBDFilter::convertFlexFilter);
			// 需处理名称版本的过滤条件
			convertQFilterFuns.add(NameVersionBDFilter::convertFilter);
			List<QFilter> qFilterList = filterParameter.getQFilters();
			// The conversions are chained: the flex conversion's output is the input of the
			// name-version conversion, and only the final list is added to the provider.
			for (BiFunction<List<QFilter>, IDataEntityType, List<QFilter>> fun : convertQFilterFuns) {
				qFilterList = fun.apply(qFilterList, provider.getEntityType());
			}
			provider.getQFilters().addAll(qFilterList);

			// 设置排序
			provider.setOrderByExpr(filterParameter.getOrderBy());
		}
	}

	/**
	 * Configures the export options, rebuilds the QueryBuilder, fetches one page under the right
	 * database contexts, and then either returns bare counts or packages the rows. When forQing or
	 * forExport is set, the column descriptions and formatting change accordingly.
	 */
	private Map<String, Object> getData(int start, int limit, boolean forQing, boolean forExport) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "ListModel.getData",
				EntityTraceHint.getHintLinkAPM())) {
			if (span.isRealtime()) {
				span.addLocaleTag("forExport", forExport);
			}

			// 导出时按配置强制使用sql查询
			if (forExport) {
				// SQL querying is forced only when the context's export query type is SqlQuery.
				// Default-order-by-force is copied only for exports.
				if (getOrCreateListModelContext().getExportQueryType() == QueryType.SqlQuery) {
					provider.setForceSqlQuery(true);
				}
				if (provider instanceof ListDataProvider) {
					((ListDataProvider) provider).setForExport(true);
				}
				billListContext.setDefaultOrderByForce(getOrCreateListModelContext().isDefaultOrderByForce());
			}
			// These two sort options are copied on every call, so changes to the context take
			// effect on the next fetch.
			billListContext.setFormHeaderOrder(getOrCreateListModelContext().isFormHeaderOrder());
			billListContext.setKeepEntrySeqOrder(getOrCreateListModelContext().isKeepEntrySeqOrder());
			// 构造查询语句
			setQueryBuilder(start, limit, forExport);

			if (Boolean.getBoolean("listModel.traceQFilter")) {
				final Log logger = LogFactory.getLog(ListModel.class);
				logger.debug(String.format("listModel.getData.provider.QFilters:%s", provider.getQFilters()));
			}

			DynamicObjectCollection data;
			// An RWContext is created only when none exists yet on this thread. A null resource in
			// try-with-resources is allowed, and Java skips close for it, so an outer context is
			// neither replaced nor closed here.
			try (BDSyncThreadContext btc = BDSyncThreadContext.create("billlist")) {
				RW rw = DB.rw();
				try (RWContext context = rw.hasExist() ? null : rw.create(RWScenes.billlist, getEntityId())) {
					// A non-empty route key maps the archive route for the duration of the fetch,
					// and the route is closed straight after. An empty key queries without any
					// route mapping.
					if (StringUtils.isNotEmpty(getRouteKey())) {
						if (span.isRealtime()) {
							span.addLocaleTag("routeKey", getRouteKey());
							span.addLocaleTag("achiveKey", getAchiveKey());
						}
						try (ArchiveRoute mr = ArchiveRoute.mapRoute(getRouteKey(), getAchiveKey())) {
							data = provider.getData(start, limit);
						}
					} else {
						data = provider.getData(start, limit);
					}
				}
			}
			// In this mode rows are not formatted. rowcount and datacount both equal the number of
			// rows fetched, not the total. The fetched rows are put on the QueryResult, unless it
			// already has rows, so callers can read them from getQueryResult().
			if (isSkipPackageData()) {
				if (data != null && !data.isEmpty()
						&& (getQueryResult().getCollection() == null || getQueryResult().getCollection().isEmpty())) {
					getQueryResult().setCollection(data);
				}
				Map<String, Object> result = new HashMap<>();
				final int rowCount = data == null ? 0 : data.size();
				result.put("rowcount", rowCount);
				result.put(DATACOUNT, rowCount);

				if (span.isRealtime()) {
					span.addLocaleTag("selectedAllRows", true);
					span.addLocaleTag("dataCount", rowCount);
					span.addLocaleTag("rowCount", rowCount);
				}

				return result;
			}

			Map<String, Object> map = packageData(data, forQing, forExport, start, limit);

			Map<String, Object> result = new HashMap<>();
			// rowcount counts packaged rows, which can be fewer than fetched rows, because
			// packageData drops rows whose rendering was cancelled.
			List<Object> list = (List<Object>) map.get("data");

			Map<String, Integer> dataIndex = (Map<String, Integer>) map.get("dataIndex");
			result.put("rowcount", list.size());
			result.put("rows", list);
			result.put(DATACOUNT, map.get("datacount"));
			result.put("dataindex", dataIndex);// 添加dataindex
			result.put("postcols", lookupClientReturnCols((MainEntityType) getDataEntityType()));

			// 按provider的重载情况标记为自定义查询
			int mask = ListDataProviderMask.mask(provider.getClass());
			if (provider instanceof ListDataProvider && (mask & 1) > 0 && (mask & 2) > 0 && (mask & 4) == 0) {
				result.put("iscustomquery", true);
			}

			if (span.isRealtime()) {
				span.addLocaleTag("dataIndex", result.get("dataindex"));
				span.addLocaleTag("postCols", result.get("postcols"));
				span.addLocaleTag("isCustomQuery", result.get("iscustomquery"));
				span.addLocaleTag("dataCount", result.get(DATACOUNT));
				span.addLocaleTag("rowCount", result.get("rowcount"));
			}

			return result;
		}
	}

	// provider.getData 之前做的操作
	private void setQueryBuilder(int start, int limit, boolean forExport) {
		String orderBy = null;
		// The first builder is built from the full field list only to capture its order-by, so the
		// query with fewer fields still sorts the same way.
		if (isSelectedAllRows() && canReduceFieldsForSelectAll()) {
			// 全选时先取得排序，再只查询主键和key字段
			QueryBuilder queryBuilder = QueryBuilderFactory.createQueryBuilder(provider, start, limit,
					new QueryBuilderContext(false, billListContext));
			orderBy = queryBuilder.getOrderBys();

			BillListConfig config = getListModelContext() != null ? getListModelContext().getBillListConfig() : null;
			// 即使是自定义provider，如果配置中设置了需要key字段，也要加上key字段
			boolean includeKeyFields = !isCustomListDataProvider
					|| (config != null && config.isIncludeKeyFields4SelectedAllRows());
			if (includeKeyFields) {
				// Merges the primary-key and key fields without duplicates. For example, pk [id]
				// and key [billno, id] give [id, billno], which becomes both the list fields and
				// the key fields.
				List<ListField> pkAndKeyFields = new ArrayList<>(provider.getPKFields());
				List<ListField> keyFields = provider.getKeyFields();
				if (keyFields != null) {
					for (ListField keyField : keyFields) {
						if (!pkAndKeyFields.contains(keyField)) {
							pkAndKeyFields.add(keyField);
						}
					}
				}
				provider.setListFields(pkAndKeyFields);
				provider.setKeyFields(pkAndKeyFields);
			} else {
				provider.setListFields(provider.getPKFields());
				provider.setKeyFields(provider.getPKFields());
			}

		}
		// ListQuery查询超时时间 默认30s 或数据导出600s
		int timeOutsecs = Integer.getInteger("listQuery.timeOutSecends", forExport ? 600 : 30);
		billListContext.setTimeOutSecends(timeOutsecs);

		// The context flag is true only for a supplied ListDataProvider that has no registered
		// property.
		QueryBuilder queryBuilder = QueryBuilderFactory.createQueryBuilder(provider, start, limit,
				new QueryBuilderContext(isCustomListDataProvider && provider instanceof ListDataProvider
						&& !((ListDataProvider) provider).isRegisterProperty(), billListContext));

		// Applies the sort captured before narrowing, which happens only in the select-all path.
		if (orderBy != null) {
			queryBuilder.setOrderBys(orderBy);
		}
		provider.setQueryBuilder(queryBuilder);
	}

	/**
	 * selectedAllRows时可以减少查询字段
	 * 可以减少查询字段的条件是：未自定义provider或自定义provider声明了只需要pk字段
	 */
	private boolean canReduceFieldsForSelectAll() {
		// The default provider may always be narrowed. A supplied provider may be narrowed only
		// when the config asks for pk-only, or when it is a ListDataProvider that has a registered
		// property and declares pk-only itself.
		if (!isCustomListDataProvider) {
			return true;
		}
		// 自定义provider逻辑
		BillListConfig billListConfig = getListModelContext() != null ? getListModelContext().getBillListConfig() : null;
		if (billListConfig != null && billListConfig.isOnlyPK4SelectedAllRows()) {
			return true;
		}
		return provider instanceof ListDataProvider && ((ListDataProvider) provider).isRegisterProperty()
				&& ((ListDataProvider) provider).isOnlyPK4SelectedAllRows();
	}

	/**
	 * 获得数据总行数
	 * 
	 */
	public int getDataCount() {
		// Reads the provider's current QueryResult, so the value reflects the most recent fetch.
		return provider.getQueryResult().getDataCount();
	}

	/**
	 * 正则替换模板中的 #{key} 占位符
	 */
	@SdkDeprecated
	public static String render(String template, List<Map<String, Object>> data) {
		// Each #{name} is replaced with the text of the first map whose key equals name, and a
		// placeholder with no match is left as written. For example, "No.#{billno}" with
		// [{key=billno, text=A01}] gives "No.A01". A null text becomes "null", and
		// quoteReplacement keeps $ and \ literal. A blank template gives "", and null or empty
		// data returns the template unchanged.
		String regex = "\\#\\{(.+?)\\}";
		if (StringUtils.isBlank(template)) {
			return "";
		}
		if (data == null || data.isEmpty()) {
			return template;
		}
		StringBuffer sb = new StringBuffer();
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(template);
		while (matcher.find()) {
			String name = matcher.group(1);

			for (Map<String, Object> map : data) {
				String key = (String) map.get("key");

				if (name.equals(key)) {
					String value = map.get("text") + "";
					matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
					break;
				}
			}
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 处理分页数据，包括添加操作列，状态列，链接列，等
	 * 
	 */
	private Map<String, Object> packageData(DynamicObjectCollection pageData, boolean forQing, boolean forExport,
			int start, int limit) {
		// Null page data throws. An empty collection carries on and gives no rows, with datacount
		// still taken from the provider.
		if (pageData == null) {
			throw new KDException(BosErrorCode.dataSource,
					ResManager.loadKDString("自定义查询数据源返回的数据集合不能为空", "ListModel_1", "bos-form-mvc"));
		}
		// The page is kept on the QueryResult only when the result holds no rows yet, so an
		// earlier collection is not overwritten.
		if (!pageData.isEmpty()
				&& (getQueryResult().getCollection() == null || getQueryResult().getCollection().isEmpty())) {
			getQueryResult().setCollection(pageData);
		}
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "ListModel.packageData",
				EntityTraceHint.getHintLinkAPM())) {
			Map<String, Object> data = new HashMap<>();
			int size = pageData.size();
			List<List<Object>> rows = new ArrayList<>(size);
			// Insertion order equals cell position. For columns a.b and c the index is rk=0,
			// a_b=1, c=2, s=3, cprop=4, with dots in field keys turned into underscores.
			Map<String, Integer> dataIndex = new LinkedHashMap<>(16);
			int colIndex = 0;
			// 第一列保存行号
			dataIndex.put("rk", colIndex++);

			DynamicObjectType dynamicObjectType = pageData.getDynamicObjectType();
			List<AbstractColumnDesc> cols = getColumnDesces(dynamicObjectType, forQing);
			// The user id must parse as a long, or NumberFormatException is thrown.
			FormatObject format = InteServiceHelper.getUserFormat(Long.parseLong(RequestContext.get().getUserId()));

			Map<String, Object> sysParams = new HashMap<>();
			sysParams.put("ismaterialprecisionenable", FmtInfoUtils.applyMaterialPrecision());// 是否应用物料精度控制开关
			// The option is a comma list of zero-display types. Blank parts are dropped, and a
			// blank option leaves the set null.
			String showZeroType = (String) DevportalCommonUtil.option("showzerotype");
			Set<String> showZeroTypes = null;
			if (StringUtils.isNotBlank(showZeroType)) {
				showZeroTypes = Arrays.stream(showZeroType.split("\\,")).filter(t -> !StringUtils.isBlank(t))
						.collect(Collectors.toSet());
			}

			ListShowZeroConfig listShowZeroConfig = getListShowZeroConfig(showZeroTypes);

			// Every column gets the same user option, user format and system parameter map before
			// any row is formatted.
			for (AbstractColumnDesc desc : cols) {
				desc.setListUserOption(billListContext.getListUserOption());
				desc.setUserFormat(format);
				desc.setFormatParams(sysParams);
				if (desc instanceof NumberColumnDesc) {
					((NumberColumnDesc) desc).setListShowZeroConfig(listShowZeroConfig);
				}
				dataIndex.put(desc.getFieldKey().replace('.', '_'), colIndex);
				colIndex++;
			}

			// 非全选时，由列服务填充列数据，并填充凭证号和审批人
			if (!billListContext.isSelectedAllRows()) {
				for (AbstractColumnDesc desc : cols) {
					if (StringUtils.isNotBlank(desc.getColumnServiceName())) {
						List<String> ids = new ArrayList<>();
						for (DynamicObject pData : pageData) {
							String pk = pData.getPkValue().toString();
							ids.add(pk);
						}
						PackageDataServiceResults packageDataServiceResults = ListColumnCompareServiceHelper
								.packageData(new PackageDataServiceIn(getEntityId(), ids, desc));
						if (packageDataServiceResults != null) {
							desc.setPackageServiceResultMap(packageDataServiceResults.getPackageDataServiceResultMap());
							continue;
						}
						if ("VoucherNoListColumn".equals(desc.getColumnServiceName())) {
							VoucherNoUtil.fillVoucherNo(pageData, cols, getEntityId());
						}
					}
				}
				ApproverHandle.fillApproverData(pageData, cols);
			}

			dataIndex.put("s", colIndex++);
			dataIndex.put("cprop", colIndex++);
			data.put("dataIndex", dataIndex);

			if (span.isRealtime()) {
				span.addLocaleTag("dataIndex", dataIndex);
				span.addLocaleTag("dataCount", pageData.size());
			}

			int rowIndex = start;
			Map<String, Object> styleMap = new HashMap<>();
			List<FormatRowData> formatRowDatas = new ArrayList<>();
			// These listeners run once per page with the whole collection, before any cell is
			// formatted.
			BeforePackageDataEvent repackagePageDataEvent = new BeforePackageDataEvent(this, pageData);
			for (BeforePackageDataListener beforePackageDataListener : beforePackageDataListeners) {
				beforePackageDataListener.beforePackageData(repackagePageDataEvent);
			}
			FieldFormatContext ctx = new FieldFormatContext((MainEntityType) getDataEntityType(), cols, pageData);

			ctx.setForQing(forQing);
			ctx.setForExport(forExport);
			ctx.setPackageDataListeners(packageDataListeners);
			// The page size given to the formatter is the smaller of the fetched size and limit.
			// For example, 7 rows with limit 20 give 7.
			if (size < limit) {
				ctx.setPerPageSize(size);
			} else {
				ctx.setPerPageSize(limit);
			}
			FieldFormatHandler handler = new FieldFormatHandler(ctx);

			handler.setEntityType(getDataEntityType());
			Map<String, IDataEntityProperty> desenPropMap = new HashMap<>(cols.size());
			// 如果是列表字段需要进行脱敏的，这里先进行判断
			if (getDataEntityType() instanceof MainEntityType) {
				for (AbstractColumnDesc col : cols) {
					FilterField filterField = FilterField.create((MainEntityType) getDataEntityType(),
							col.getFieldKey());
					if (filterField != null) {
						// 格式化类型为2时按导出场景脱敏，否则按列表场景
						String operateType = "LIST";
						if (col.getFormaType() == 2) {
							operateType = "EXPORT";
						}
						desenPropMap.put(col.getFieldKey(),
								PrivacyCenterTools.isDesensitized(filterField, operateType));
					}
				}
			}

			// Read from the metadata cache by entity id rather than through getDataEntityType. A
			// missing type or missing permission control leaves the dimension, the data dimension
			// field and the main org as empty strings.
			MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(getEntityId());
			PermissionControlType permissionControlType = null == dataEntityType ? null
					: dataEntityType.getPermissionControlType();
			// 维度id
			String dimension = null == permissionControlType ? "" : permissionControlType.getDimension();
			String dataDimensionField = null == permissionControlType ? ""
					: permissionControlType.getDataDimensionField();
			FieldControlRules fieldControlRules = billListContext.getFieldControlRules();
			String mainOrg = null == dataEntityType ? "" : dataEntityType.getMainOrg();
			FieldControlRules2RuleReq req = new FieldControlRules2RuleReq(pageData, fieldControlRules, mainOrg,
					dimension, dataDimensionField);

			// Resolves the field permission rules for this page, keyed by the row pk as a string,
			// and each row looks up its own rule while it is formatted.
			PermRes<Map<String, FieldControlRule>> fieldControlRuleMapPermRes = PermissionServiceHelper.fieldControlRules2RuleMap(req);
			Map<String, FieldControlRule> fieldControlRuleMap = fieldControlRuleMapPermRes.getData();
			span.addLocaleTag("fieldControlRuleMap", fieldControlRuleMap);

			// 分录组织字段所在数据缺少view属性时，从缓存加载组织的view
			for (AbstractColumnDesc col : cols) {
				// Only org columns backed by an entry org property are handled, and only when the
				// page's type has no view property. Their orgs are then loaded from cache by id,
				// with id and view only, and rows with no org are left out.
				if (col instanceof OrgColumnDesc
						&& ((OrgColumnDesc) col).getColumnDesc() instanceof OrgEntryPropColumnDesc) {
					DynamicProperty view = dynamicObjectType.getProperty("view");
					IDataEntityProperty fieldProp = ((OrgColumnDesc) col).getFieldProp();
					if (view == null && fieldProp != null) {
						List<Object> orgIds = new ArrayList<>(pageData.size());
						for (DynamicObject pageDatum : pageData) {
							DynamicObject org = (DynamicObject) pageDatum.get(fieldProp.getName());
							if (org != null) {
								orgIds.add(org.getPkValue());
							}
						}
						// 获取平台组织view
						Map<Object, DynamicObject> orgObjects = BusinessDataReader.loadFromCache(orgIds.toArray(),
								EntityMetadataCache.getSubDataEntityType("bos_org", Arrays.asList("id", "view")));
						((OrgEntryPropColumnDesc) ((OrgColumnDesc) col).getColumnDesc()).setOrgObjects(orgObjects);
					}
				}
			}

			// Each row starts with its row number, counted from start. For example, with start 40
			// the first row is 40. formatRow appends the cell values, then styleMap, then cprop.
			for (DynamicObject dr : pageData) {

				Map<String, Object> cprop = new HashMap<>();
				List<String> noLinkKey = new ArrayList<>();
				List<Object> row = new ArrayList<>();
				row.add(rowIndex++);
				// 处理是否被权限控制隐藏
				boolean isCancelRender = false;
				FormatRowData formatRowData = new FormatRowData();
				for (AbstractColumnDesc col : cols) {
					FieldControlRule fieldControlRule = fieldControlRuleMap.get(String.valueOf(dr.getPkValue()));
					FieldFormatResult formatResult = handler.formatRow(dr, col, fieldControlRule, row);

					// The value formatRow just appended is replaced by its desensitized form.
					if (!row.isEmpty()) {
						int lastIndex = row.size() - 1;
						Object value = row.get(lastIndex);
						value = getDesensitizeValue(desenPropMap.get(col.getFieldKey()), col, dr, value);
						row.set(lastIndex, value);
					}
					// A cancelled row is dropped entirely. rowIndex has already moved on, so the
					// row numbers of the rows kept after it skip one value.
					if (formatResult.isCancelRender()) {
						isCancelRender = true;
						// 取消渲染的行不再处理后续的列
						break;
					} else {
						if (forExport) {
							formatRowData.add(formatResult.getFormatFieldData());
						}
						noLinkKey.addAll(formatResult.getNoLinkKey());
					}
				}

				if (!isCancelRender) {
					if (forExport) {
						formatRowDatas.add(formatRowData);
					}
					// The same, always empty, style map instance is shared by every row.
					row.add(styleMap);
					if (!noLinkKey.isEmpty()) {
						cprop.put("nolink", noLinkKey);
					}
					// 加入 cprop
					row.add(cprop);
					rows.add(row);
				}
			}
			data.put("data", rows);

			QueryResult queryResult = provider.getQueryResult();
			// datacount is the provider's total count, not the number of rows on this page.
			data.put(DATACOUNT, queryResult.getDataCount());

			// 保存导出用的格式化行数据
			queryResult.setFormatRowDatas(formatRowDatas);
			return data;
		}
	}

	/**
	 * Each listed type turns zero display off for that field kind, and the system flag is set only
	 * when at least one type was given. A null or empty set returns a default config.
	 */
	private ListShowZeroConfig getListShowZeroConfig(Set<String> showZeroType) {
		if (showZeroType == null || showZeroType.isEmpty()) {
			return new ListShowZeroConfig();
		}
		ListShowZeroConfig config = new ListShowZeroConfig();
		if (showZeroType.contains(ListShowZeroType.DECIMALFIELD.getType())) {
			config.setDecimalFieldIsShowZero(false);
		}
		if (showZeroType.contains(ListShowZeroType.PRICEFIELD.getType())) {
			config.setPriceFieldIsShowZero(false);
		}
		if (showZeroType.contains(ListShowZeroType.QTYFIELD.getType())) {
			config.setQtyFieldIsShowZero(false);
		}
		if (showZeroType.contains(ListShowZeroType.AMOUNTFIELD.getType())) {
			config.setAmountFieldIsShowZero(false);
		}
		if (showZeroType.contains(ListShowZeroType.BASEUNITQTYFIELD.getType())) {
			config.setBaseUnitQtyFieldIsShowZero(false);
		}
		config.setShowZeroSystem(true);
		return config;
	}

	/**
	 * A null property means the column is not desensitized. Columns named in the context's
	 * plain-text list, compared by column key, are also passed through unchanged. Type 2 uses the
	 * export scene and any other value uses the list scene.
	 */
	private Object getDesensitizeValue(IDataEntityProperty thisFieldProp, AbstractColumnDesc col, DynamicObject dr,
			Object value) {
		if (thisFieldProp == null) {
			return value;
		} else {
			// 需要纯文本显示的字段不需要脱敏
			List<String> colKeys = getListModelContext() != null ? getListModelContext().getPlainTextCols() : null;
			if (colKeys != null && colKeys.contains(col.getKey())) {
				return value;
			}
			String operateType = "LIST";
			if (col.getFormaType() == 2) {
				operateType = "EXPORT";
			}
			// Array values are desensitized element by element, and the same array is changed in
			// place.
			if (value instanceof Object[]) {
				Object[] val = (Object[]) value;
				for (int i = 0; i < val.length; i++) {
					val[i] = PrivacyCenterUtils.getDesensitizeValue(thisFieldProp,
							Lang.get().toString(), operateType, dr, val[i]);
				}
			} else {
				// For a combo property, a non-null value is first replaced by the item found by
				// its name, and that item is then desensitized.
				if (thisFieldProp instanceof ComboProp) {
					if (value != null) {
						value = ((ComboProp) thisFieldProp).getItemByName(value.toString());
					}
				}
				value = PrivacyCenterUtils.getDesensitizeValue(thisFieldProp,
						Lang.get().toString(), operateType, dr, value);
			}
		}
		return value;
	}

	/**
	 * Column order is fixed: first the visible select fields that produce a description, then
	 * operation columns, then template-text columns. This order must match the order of the cells
	 * that packageData builds.
	 */
	private List<AbstractColumnDesc> getColumnDesces(DynamicObjectType dt, boolean forQing) {
		List<AbstractColumnDesc> columns = new ArrayList<>();

		// 主组织的名字
		String mainOrg = ((MainEntityType) getDataEntityType()).getMainOrg();
		// 对用户选择字段进行处理，用于客户端显示
		for (ListField col : provider.getVisibleSelectFieldList()) {
			AbstractColumnDesc desc = col.getColumnDesc(dt, mainOrg, forQing);
			if (desc != null) {
				columns.add(desc);
			}
		}

		// 自定义的操作列
		CreateListOperationColumnEvent event = new CreateListOperationColumnEvent(this);
		for (Consumer<CreateListOperationColumnEvent> consumer : operationColumnListeners) {
			consumer.accept(event);
			if (event.getColumnDesc() != null) {
				columns.add(event.getColumnDesc());
			}
		}

		// 自定义模板格式化列
		CreateListTemplateTextColumnEvent evt = new CreateListTemplateTextColumnEvent(this);
		for (Consumer<CreateListTemplateTextColumnEvent> consumer : templateTextColumnListeners) {
			consumer.accept(evt);
			if (evt.getColumnDesc() != null) {
				columns.add(evt.getColumnDesc());
			}
		}
		return columns;
	}

	// lookup时返回给客户端的字段
	private List<String> lookupClientReturnCols(MainEntityType entityType) {
		List<String> list = new ArrayList<String>(10);
		List<ListField> validPkFields = EntityTypeUtil.getValidPkFields(entityType,
				provider.getVisibleSelectFieldList());
		for (ListField listField : validPkFields) {
			list.add(listField.getKey().replace('.', '_'));// id在前面
		}
		// 需要key字段时一并返回
		if (billListContext.isNeedKeyFields()) {
			// Each value is rewritten in place under its existing key before all the values are
			// appended.
			Map<String, String> keyMap = EntityTypeUtil.getKeyFields(entityType);
			for (Map.Entry<String, String> entry : keyMap.entrySet()) {
				String key = entry.getKey();
				keyMap.put(key, entry.getValue().replace('.', '_'));
			}
			list.addAll(keyMap.values());
		}
		return list;
	}

	/**
	 * 获取查询结果
	 * 
	 */
	public QueryResult getQueryResult() {
		return provider.getQueryResult();
	}

	/**
	 * Passed to FieldFormatContext and called while cells are formatted.
	 */
	private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();

	/**
	 * 打包数据的监听
	 * 
	 */
	public List<Consumer<PackageDataEvent>> getPackageDataListeners() {
		return packageDataListeners;
	}

	public void setPackageDataListeners(List<Consumer<PackageDataEvent>> packageDataListeners) {
		this.packageDataListeners = packageDataListeners;
	}

	/**
	 * Called once per page in packageData, before formatting starts.
	 */
	private List<BeforePackageDataListener> beforePackageDataListeners = new ArrayList<>();

	public void setBeforePackageDataListeners(List<BeforePackageDataListener> beforePackageDataListeners) {
		this.beforePackageDataListeners = beforePackageDataListeners;
	}

	/**
	 * 添加自定义的操作列
	 * 
	 */
	private List<Consumer<CreateListOperationColumnEvent>> operationColumnListeners = new ArrayList<>();

	public void addOperationColumnListeners(Consumer<CreateListOperationColumnEvent> listener) {
		this.operationColumnListeners.add(listener);
	}

	// 注册动态属性的监听，用于按灵活字段扩展实体类型和过滤条件
	List<IRegisterPropertyListener> registerPropertyListeners = new ArrayList<>();

	public List<IRegisterPropertyListener> getRegisterPropertyListeners() {
		return registerPropertyListeners;
	}

	public void setRegisterPropertyListeners(List<IRegisterPropertyListener> registerPropertyListeners) {
		this.registerPropertyListeners = registerPropertyListeners;
	}

	/**
	 * 获取需要查询的字段
	 * 
	 */
	public List<String> getSelectFields() {
		return this.billListContext.getSelectFields();
	}

	/**
	 * 设置需要查询的字段
	 * 
	 * @param selectFields
	 */
	public void setSelectFields(List<String> selectFields) {
		this.billListContext.setSelectFields(selectFields);
	}

	/**
	 * 获取展示但不需要进行查询的字段
	 * 
	 */
	public List<String> getSelectFieldsWithNotCompare() {
		return this.billListContext.getSelectFieldsWithNotCompare();
	}

	/**
	 * 设置展示但不需要进行查询的字段
	 * 
	 * @param selectFieldsWithNotCompare
	 */
	public void setSelectFieldsWithNotCompare(List<String> selectFieldsWithNotCompare) {
		this.billListContext.setSelectFieldsWithNotCompare(selectFieldsWithNotCompare);
	}

	/**
	 * 应用个人选项设置
	 * 
	 */
	public void setListUserOption(ListUserOption listUserOption) {
		this.billListContext.setListUserOption(listUserOption);
	}

	/**
	 * 是否需要重新汇总
	 * 
	 */
	public boolean isNeedResum() {
		return billListContext.isNeedResum();
	}

	public void setNeedResum(boolean isNeedResum) {
		this.billListContext.setNeedResum(isNeedResum);
	}

	/**
	 * 是否需要key字段
	 * 
	 */
	public boolean isNeedKeyFields() {
		return billListContext.isNeedKeyFields();
	}

	public void setNeedKeyFields(boolean isNeedKeyFields) {
		this.billListContext.setNeedKeyFields(isNeedKeyFields);
	}

	/**
	 * 添加自定义模板格式化文本列
	 * 
	 */
	private List<Consumer<CreateListTemplateTextColumnEvent>> templateTextColumnListeners = new ArrayList<>();

	public void addTemplateTextColumnListeners(Consumer<CreateListTemplateTextColumnEvent> listener) {
		this.templateTextColumnListeners.add(listener);
	}

	/**
	 * 最大可查询数量
	 * 
	 */
	public int queryMaxCount() {
		// 构造查询语句
		setQueryBuilder(0, -1, false);

		try (
				ArchiveRoute mr = ArchiveRoute.mapRoute(getRouteKey(), getAchiveKey());
				BDSyncThreadContext btc = BDSyncThreadContext.create("billlist")) {
			RW rw = DB.rw();
			try (RWContext context = rw.hasExist() ? null : rw.create(RWScenes.billlist, getEntityId())) {
				return provider.getMaxCount();
			}
		}
	}

	/**
	 * 真实数量
	 * 
	 */
	public int getRealCount() {
		// 构造查询语句
		setQueryBuilder(0, -1, false);

		try (
				ArchiveRoute mr = ArchiveRoute.mapRoute(getRouteKey(), getAchiveKey());
				BDSyncThreadContext btc = BDSyncThreadContext.create("billlist")) {
			RW rw = DB.rw();
			try (RWContext context = rw.hasExist() ? null : rw.create(RWScenes.billlist, getEntityId())) {
				return provider.getRealCount();
			}
		}
	}

	/**
	 * 是否超出最大数量
	 * 
	 */
	public boolean isExceedMaxCount() {
		// 构造查询语句
		setQueryBuilder(0, -1, false);

		try (
				ArchiveRoute mr = ArchiveRoute.mapRoute(getRouteKey(), getAchiveKey());
				BDSyncThreadContext btc = BDSyncThreadContext.create("billlist")) {
			RW rw = DB.rw();
			try (RWContext context = rw.hasExist() ? null : rw.create(RWScenes.billlist, getEntityId())) {
				return provider.isExceedMaxCount();
			}
		}
	}

	/**
	 * 当前单据的数据量（单据头）
	 * 
	 */
	public int getBillDataCount() {
		// 构造查询语句
		setQueryBuilder(0, -1, false);

		try (
				ArchiveRoute mr = ArchiveRoute.mapRoute(getRouteKey(), getAchiveKey());
				BDSyncThreadContext btc = BDSyncThreadContext.create("billlist")) {
			RW rw = DB.rw();
			try (RWContext context = rw.hasExist() ? null : rw.create(RWScenes.billlist, getEntityId())) {
				return provider.getBillDataCount();
			}
		}
	}

	/**
	 * 获取合计结果
	 * 
	 */
	public List<SummaryResult> getSummaryResults() {
		// The sum options are copied before the builder is built, because setQueryBuilder passes
		// billListContext to the new QueryBuilderContext.
		billListContext.setAsyncSum(getOrCreateListModelContext().isAsyncSum());
		billListContext.setComeFromCtsy(getOrCreateListModelContext().isComeFromCtsy());
		billListContext.setGroupBySumFields(getOrCreateListModelContext().getMulCurrencyFields());
		billListContext.setMainOrgId(getOrCreateListModelContext().getMainOrgId());
		// 构造queryBuilder
		setQueryBuilder(0, -1, false);

		try (
				ArchiveRoute mr = ArchiveRoute.mapRoute(getRouteKey(), getAchiveKey());
				BDSyncThreadContext btc = BDSyncThreadContext.create("billlist")) {
			RW rw = DB.rw();
			try (RWContext context = rw.hasExist() ? null : rw.create(RWScenes.billlist, getEntityId())) {
				return provider.getSummaryResults();
			}
		}
	}

	/**
	 * 最大能返回的数据量
	 * 
	 */
	public int getMaxReturnData() {
		// The limit is stored in billListContext, where the provider and query builder can read
		// it.
		return this.billListContext.getMaxReturnData();
	}

	public void setMaxReturnData(int maxReturnData) {
		this.billListContext.setMaxReturnData(maxReturnData);
	}

	/**
	 * 如果点击的是全选，则需要返回的是键值字段
	 * 
	 */
	public boolean isSelectedAllRows() {
		// When true, setQueryBuilder may reduce the queried fields, and packageData skips the
		// column services and approver filling.
		return this.billListContext.isSelectedAllRows();
	}

	public void setSelectedAllRows(boolean isSelectedAllRows) {
		this.billListContext.setSelectedAllRows(isSelectedAllRows);
	}

	/**
	 * 只返回行数，不打包行数据
	 * 
	 */
	private boolean skipPackageData = false;

	public boolean isSkipPackageData() {
		return skipPackageData;
	}

	public void setSkipPackageData(boolean skipPackageData) {
		this.skipPackageData = skipPackageData;
	}
}
