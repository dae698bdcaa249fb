/*
 * Answers list-page requests for a page of rows, row counts and summary totals by handing one
 * QueryBuilder, held in a ListDataProviderContext, to an IQuery and to CountQuery and SumQuery.
 * Most accessors write through to that context or to a lazily created BillListContext, so callers
 * set fields, filters and the builder before asking for data. getData first runs initContext,
 * which may rebuild the builder for custom providers, lift the row cap for export and swap in a
 * SQL query. The count and summary methods reuse whatever builder is current. Summaries put
 * group-by totals first, then plain totals that come either from an asynchronous dispatch or from
 * a synchronous query cached per page and control.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IPageCache;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.list.query.QueryFactory;
import kd.bos.list.query.impl.CountQuery;
import kd.bos.list.query.impl.IdQuery;
import kd.bos.list.query.impl.SumQuery;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.ScriptDeprecated;

import org.jetbrains.annotations.NotNull;

/**
 * 列表数据提供者，负责列表数据、总数及汇总结果的查询
 * @see QueryBuilder
 */
@ScriptDeprecated
@KSObject
public class ListDataProvider implements IListDataProvider {

	/**
	 * Span type under which every trace span of this class is created.
	 */
	private static final String SPAN_TYPE_NAME ="list";
	/**
	 * 列表查询器
	 */
	IQuery query = QueryFactory.createQuery();
  	/**
  	 * Not initialized here, so initContext hands null to the query unless setDataEntityTypes ran
  	 * first.
  	 */
  	List<IDataEntityType> dataEntityTypes;
  	List<SqlParameter> param = new ArrayList<>();
  	//是否通过自定义属性注册方式实现查询
  	private boolean isRegisterProperty;
  	/**
  	 * Holds the query builder, fields, filters, order and the export, custom and force-SQL flags
  	 * that most accessors delegate to; the no-arg constructor creates it, and the other
  	 * constructor calls that one first.
  	 */
  	private ListDataProviderContext context;
  	/**
  	 * Created on first use by getOrCreateBillListContext; the dispatcher-context helpers read this
  	 * field directly.
  	 */
  	private BillListContext billListContext;

  	/**
  	 * Keeps the provider and the shared context pointing at the same BillListContext.
  	 */
  	void setBillListContext(BillListContext billListContext) {
		context.setBillListContext(billListContext);
		this.billListContext = billListContext;
	}

	/**
	 * Lazy creation means the flag getters below never see null; an instance created here is not
	 * passed to the context, unlike one given to setBillListContext.
	 */
	BillListContext getOrCreateBillListContext() {
  		if (this.billListContext == null) {
  			this.billListContext = new BillListContext();
  		}
  		return this.billListContext;
	}

	protected boolean isRegisterProperty(){
		return this.isRegisterProperty;
	}

	/**
     * 设置是否为导出动作查询
     * @param forExport 是否为导出查询
     */
    void setForExport(boolean forExport){
    	this.context.setForExport(forExport);
    }

    IQuery getQuery() {
    	return query;
    }

    /**
     * Always false here; a subclass returning true makes initContext narrow a select-all query to
     * primary-key fields.
     */
    protected boolean isOnlyPK4SelectedAllRows() {
    	return false;
    }

	/**
	 * 设置是否使用默认排序
	 */
	@Deprecated
	public void setDefaultOrder(boolean defaultOrder) {
		getOrCreateBillListContext().setDefaultOrder(defaultOrder);
	}

	public QueryBuilder getQueryBuilder(){
		return this.context.getQueryBuilder();
	};

	@Override
	public void setQueryBuilder(QueryBuilder queryBuilder){
		this.context.setQueryBuilder(queryBuilder);
	};

	@ScriptDeprecated
	@Deprecated
	protected void setNeedResum(boolean isNeedResum) {
		getOrCreateBillListContext().setNeedResum(isNeedResum);
	}

	@ScriptDeprecated
	@Deprecated
	protected void setSelectedAllRows(boolean isSelectedAllRows) {
		getOrCreateBillListContext().setSelectedAllRows(isSelectedAllRows);
	}

	@Deprecated
	public void setListUserOption(ListUserOption listUserOption) {
		getOrCreateBillListContext().setListUserOption(listUserOption);
	}

	public List<IDataEntityType> getDataEntityTypes() {
		return dataEntityTypes;
	}

	@Deprecated
	@ScriptDeprecated
	public void setDataEntityTypes(List<IDataEntityType> dataEntityTypes) {
		this.dataEntityTypes = dataEntityTypes;
	}

	public void setParam(List<SqlParameter> param) {
		this.param = param;
	}

	@Override
	public String getOrderByExpr() {
		return this.context.getOrderByExpr();
	}

	@Override
	public void setOrderByExpr(String orderByExpr) {
		this.context.setOrderByExpr(orderByExpr);
	}

	/**
     * 增加列表过滤条件
     * @param qFilter 过滤条件
     */
    public void addQFilters(QFilter qFilter){
    	this.context.getQFilters().add(qFilter);
    }

    @Override
    public List<QFilter> getQFilters() {
    	return this.context.getQFilters();
    }

    public void setQFilters(List<QFilter> qFilters){
		this.context.setQFilters(qFilters);
	}

    @Override
	public List<ListField> getListFields(){
		return this.context.getListFields();
	}

    @Override
	public void setListFields(List<ListField> listFields){
		this.context.setListFields(listFields);
	}

	@Override
	public List<ListField> getPKFields(){
		return this.context.getPkFields();
	}

	@Override
	public void setPKFields(List<ListField> pkFields){
		this.context.setPkFields(pkFields);
	}

	@Override
	public List<ListField> getKeyFields() {
		return this.context.getKeyFields();
	}

	@Override
	public void setKeyFields(List<ListField> keyFields) {
		this.context.setKeyFields(keyFields);
	}

	@Override
	public EntityType getEntityType() {
		return this.context.getEntityType();
	}

	@Override
	public void setEntityType(EntityType entityType) {
		this.context.setEntityType(entityType);
	}

	@Override
	public QueryResult getQueryResult() {
		return this.query.getQueryResult();
	}

	private List<ListField> visibleSelectFieldList = new ArrayList<ListField>();

	@Override
	public List<ListField> getVisibleSelectFieldList(){
		return visibleSelectFieldList;
	}

	@Override
	public void setVisibleSelectFieldList(List<ListField> visibleSelectFieldList){
		this.visibleSelectFieldList = visibleSelectFieldList;
	}

	@Override
	public ListUserOption getListUserOption() {
		return getOrCreateBillListContext().getListUserOption();
	}

	@Override
	public boolean isNeedResum() {
		return getOrCreateBillListContext().isNeedResum();
	}

	public boolean isCustomListDataProvider() {
		return this.context.isCustomListDataProvider();
	}

	@Override
	public void setCustomListDataProvider(boolean isCustomListDataProvider) {
		this.context.setCustomListDataProvider(isCustomListDataProvider);
	}

	/**
     * 构造函数
     */
    public ListDataProvider(){
    	this.context = new ListDataProviderContext();
    }

	/**
     * 构造函数
     * @param entityType 实体元数据
     * @param listFields 展现字段
     * @param pkFields 主键字段
     * @param keyFields 查询字段
     */
    public ListDataProvider(EntityType entityType, List<ListField> listFields, List<ListField> pkFields, List<ListField> keyFields) {
    	this();
        setEntityType(entityType);
        setListFields(listFields);
        setPKFields(pkFields);
        setKeyFields(keyFields);
    }

	/**
	 * 初始化查询上下文后查询列表数据
	 * @param start 起始行
	 * @param limit 行数
	 * @return 列表数据
	 */
    @Override
	@ListDataProviderMask.Native
	public DynamicObjectCollection getData(int start, int limit) {
		// try-with-resources closes the span even when the query throws.
		try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME,"ListDataProvider.getData")){
			// Must run before the builder is read, because initContext may replace both the
			// builder and this.query.
			initContext(start, limit);
			QueryBuilder qBuilder  = this.context.getQueryBuilder();
			// Tags are collected only for real-time spans; otherwise the extra getter calls are
			// skipped.
			if(span.isRealtime()){
				span.addLocaleTag("queryBuilder", qBuilder);
        		span.addLocaleTag("listFields",this.getListFields());
        		span.addLocaleTag("pkFields",this.getPKFields());
        		span.addLocaleTag("isCustomListDataProvider", this.context.isCustomListDataProvider());
        		span.addLocaleTag("isDefaultOrder",this.getOrCreateBillListContext().isDefaultOrder());
        		span.addLocaleTag("maxReturnData", this.getMaxReturnData());
        		span.addLocaleTag("queryType",query instanceof IdQuery? "idquery":"sqlquery");
			}
			return this.query.getData(qBuilder);
		}
	}

    /**
     * Prepares the builder and query for getData. Only custom providers not backed by registered
     * properties get a fresh builder from QueryBuilderFactory; all others must already have one
     * set, because getQueryBuilder() is dereferenced further down.
     */
    protected void initContext(int start, int limit) {
		if (this.context.isCustomListDataProvider() && !isRegisterProperty()) {
			String orderBy = null;
			boolean isSelectedAllRows = getOrCreateBillListContext().isSelectedAllRows();
			// In select-all primary-key-only mode, a first builder made with the true flag is used
			// only to capture the order-by clause, before the field lists are cut down to the
			// primary keys.
			if (isSelectedAllRows && isOnlyPK4SelectedAllRows()) {
				// 选择全部以后，只查询主键和排序字段
				QueryBuilder thisQueryBuilder = QueryBuilderFactory.createQueryBuilder(this, start, limit,
						new QueryBuilderContext(true, getOrCreateBillListContext()));
				orderBy = thisQueryBuilder.getOrderBys();
				// The new ArrayList means replacing list and key fields does not hand getPKFields'
				// own list to the setters.
				List<ListField> listFields = new ArrayList<ListField>(getPKFields());
				setListFields(listFields);
				setKeyFields(listFields);
			}

			QueryBuilder thisQueryBuilder = QueryBuilderFactory.createQueryBuilder(this, start, limit,
					new QueryBuilderContext(false, getOrCreateBillListContext()));
			// Puts back the order captured from the full-field builder, since this builder was
			// made after the fields were narrowed to primary keys.
			if (orderBy != null) {
				thisQueryBuilder.setOrderBys(orderBy);
			}
			setQueryBuilder(thisQueryBuilder);
		}
		// Export lifts the row cap; -1 is the value the maxReturnData accessors describe as
		// returning everything.
		if (this.context.isForExport()) {
			this.context.getQueryBuilder().setMaxReturnData(-1);
		}

		// When forced, or when the builder has no order-by, the current query is replaced by a SQL
		// query; nothing here switches it back, so later calls keep using it.
		if (this.context.isForceSqlQuery() || StringUtils.isEmpty(getQueryBuilder().getOrderBys())) {
			this.query = QueryFactory.createSqlQuery();
		}
		// Runs after any swap so that the query actually used receives the entity types.
		this.query.setDataEntityTypes(this.dataEntityTypes);
	}

	/**
	 * 已废弃，无作用，请使用getRealCount
	 * @return 0
	 */
	@Deprecated
	public int getDataCount(){
		return 0;
	}

	@Override
	@ListDataProviderMask.Native
	public int getRealCount() {

		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "ListDataProvider.getRealCount")) {
			// Counts with the builder left by the last initContext or setQueryBuilder; getData
			// need not have run, but a builder must be set.
			return CountQuery.getCount(this.context.getQueryBuilder());
		}
	}

	/**
	 * 获取record的最大数，根据配置最大显示条数进行查询总数
	 */
	@Override
	@ListDataProviderMask.Native
	public int getMaxCount() {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "ListDataProvider.getMaxCount")) {
			// The flag is written on the shared builder and never reset here, so it stays set for
			// later counts and queries.
			this.context.getQueryBuilder().setExceedMaxCount(true);
			return CountQuery.getCount(this.context.getQueryBuilder());
		}
	}

	@Override
	public boolean isExceedMaxCount() {
		return CountQuery.isExceedMaxCount(this.context.getQueryBuilder());
	}

	@Override
	public int getBillDataCount() {
		return CountQuery.getBillDataCount(this.context.getQueryBuilder());
	}

	/**
	 * 当前查询的总计结果
	 * @return 总计结果SummaryResult
	 */
	@Override
	@ListDataProviderMask.Native
	public List<SummaryResult> getSummaryResults() {
		// Calling getOrCreateBillListContext here ensures billListContext exists before the
		// dispatcher-context helpers read the field directly.
		IPageCache pageCache = SessionManager.getCurrent().getPageCache(getOrCreateBillListContext().getPageId());
		// The cache is scoped to this page's cache, the current control key and the builder's
		// group-by sum fields.
		SummaryResultsCache summaryResultsCache = new SummaryResultsCache(pageCache,
				PageRowCacheUtils.getControlKey(), getQueryBuilder().getGroupBySumFields());
		// Group-by totals always come first in the returned list; plain totals are appended after
		// them.
		List<SummaryResult> summaryResults = summaryResultsCache.getGroupBySummaryResults(
				createGroupByDispatcherContext(), getQueryBuilder(),
				getOrCreateBillListContext().isComeFromCtsy());
		int mask = ListDataProviderMask.mask(this.getClass());
		// 异步汇总：子类未重写汇总方法且非来自其他入口时才走异步
		if (getOrCreateBillListContext().isAsyncSum() && (mask & 8) <= 0
				&& !getOrCreateBillListContext().isComeFromCtsy()) {
			summaryResults.addAll(summaryResultsCache.getSummaryResults(createSumDispatcherContext()));
		}else{
			List<SummaryResult> syncSummaryResults = summaryResultsCache.getCachedSummaryResults();
			// An empty cached list counts as a miss, so a query that returned no totals runs again
			// on the next call.
			if (syncSummaryResults.isEmpty()) {
				try {
					syncSummaryResults = SumQuery.getSummaryResults(this.context.getQueryBuilder());
					summaryResultsCache.cacheSummaryResults(syncSummaryResults);
					summaryResults.addAll(syncSummaryResults);
				} catch (KDException e) {
					// Only a SQL read/write timeout is recorded, under each non-group-by sum
					// field's list field key, or its key when that is null; every KDException is
					// rethrown either way.
					if (e.getErrorCode() == BosErrorCode.sQLRWTimeOut) {
						summaryResultsCache.cacheSyncTimeoutResult(getNotGroupBySumFields().stream()
								.map(f -> f.getListFieldKey() != null ? f.getListFieldKey() : f.getKey())
								.collect(Collectors.toList()));
					}
					throw e;
				}
			} else {
				summaryResults.addAll(syncSummaryResults);
			}
		}
		return summaryResults;
	}

	/**
	 * Gathers what an asynchronous sum job needs: the identifiers, the plain sum fields and the
	 * builder's entity name and filters. The cast assumes the builder holds a MainEntityType.
	 */
	private SumDispatcherContext createSumDispatcherContext() {
		SumDispatcherContext sumDispatcherContext =
				new SumDispatcherContext(getNotGroupBySumFields(),
						this.billListContext.getAppId(), this.billListContext.getCheckRightAppId(),
						this.billListContext.getRootPageId(),this.billListContext.getPageId(),
						(MainEntityType) getQueryBuilder().getEntityType(),
						this.billListContext.getMainOrgId());
		sumDispatcherContext.setEntityName(getQueryBuilder().getEntityName());
		sumDispatcherContext.setFilters(getQueryBuilder().getFilters());
		return sumDispatcherContext;
	}

	@NotNull
	private List<ListField> getNotGroupBySumFields() {
		List<ListField> sumFields = getQueryBuilder().getSumFields();
		List<ListField> notGroupBySumFields = new ArrayList<>(sumFields.size());
		for (ListField sumField : sumFields) {
			if ((sumField.getListFieldKey() != null && !getQueryBuilder().getGroupBySumFields().contains(sumField.getListFieldKey())) ||
					(sumField.getListFieldKey() == null && sumField.getKey() != null && !getQueryBuilder().getGroupBySumFields().contains(sumField.getKey()))) {
				notGroupBySumFields.add(sumField);
			}
		}
		return notGroupBySumFields;
	}

	/**
	 * Built like the sum context, but carries the group-by sum fields instead of the plain sum
	 * fields.
	 */
	private GroupByDispatcherContext createGroupByDispatcherContext() {
		GroupByDispatcherContext groupByDispatcherContext =
				new GroupByDispatcherContext(getQueryBuilder().getGroupBySumFields(),
						this.billListContext.getAppId(), this.billListContext.getCheckRightAppId(),
						this.billListContext.getRootPageId(),this.billListContext.getPageId(),
						(MainEntityType) getQueryBuilder().getEntityType(), this.billListContext.getMainOrgId());
		groupByDispatcherContext.setEntityName(getQueryBuilder().getEntityName());
		groupByDispatcherContext.setFilters(getQueryBuilder().getFilters());
		return groupByDispatcherContext;
	}

	/**
	 * 获取返回数据的设置
	 * @return 返回数据的条数，-1表示全返回
	 */
	@Override
	public int getMaxReturnData() {
		return getOrCreateBillListContext().getMaxReturnData();
	}

	/**
	 * 设置返回数据的设置
	 * @param maxReturnData 返回数据的条数，-1表示全返回
	 */
	@ScriptDeprecated
	@Deprecated
	public void setMaxReturnData(int maxReturnData) {
		getOrCreateBillListContext().setMaxReturnData(maxReturnData);
	}

	@Override
	public void setForceSqlQuery(boolean forceSqlQuery) {
		this.context.setForceSqlQuery(forceSqlQuery);
	}

	public boolean isForceSqlQuery() {
		return this.context.isForceSqlQuery();
	}
}
