/*
 * Builds a QueryBuilder for a list view from a provider's list fields, entity type, filters,
 * paging and ordering settings. The static createQueryBuilder overloads pack their flags into a
 * BillListContext, configure a factory through its setters and then call the instance
 * createQueryBuilder. That method walks the expanded list fields and registers each selected field
 * as a property on a synthetic "QueryObject" type, or uses its raw field name when registration is
 * off. It then collects primary-key, summary, decimal and sort fields and assembles the select
 * string and order-by clause. Registration writes the resolved properties back onto the shared
 * ListField objects, including matching PK and key fields, so every setter must run before
 * createQueryBuilder.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IJoinProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.DynamicTextListField;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IRegisterListField;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.filter.ListSysPublicParameter;
import kd.bos.lang.Lang;
import kd.bos.list.QueryBuilderSelectFields;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.ScriptDeprecated;

import org.jetbrains.annotations.Nullable;

/**
 * Holds mutable configuration that createQueryBuilder reads only at call time, so the key fields,
 * PK fields, filters and bill list context must all be set before it is called.
 */
@ScriptDeprecated
public class QueryBuilderFactory {
	private static final Log log = LogFactory.getLog(QueryBuilderFactory.class);
	/**
	 * When true and no sort field or order expression applies, buildOrderBy falls back to
	 * buildDefaultOrderBy for non-query entity types.
	 */
	private boolean isDefaultOrder;

	public boolean isDefaultOrder() {
		return isDefaultOrder;
	}

	public void setDefaultOrder(boolean isDefaultOrder) {
		this.isDefaultOrder = isDefaultOrder;
	}

	private List<ListField> listFields = new ArrayList<>();

	public List<ListField> getListFields() {
		return listFields;
	}

	/**
	 * Index 0 is treated as the header primary key when simple properties are registered. Indexes
	 * 1 and 2 have their dotted field names split to find the entry and sub-entry names used for
	 * seq ordering.
	 */
	private List<ListField> pkFields = new ArrayList<>();

	public List<ListField> getPKFields() {
		return pkFields;
	}

	public void setPKFields(List<ListField> pkFields) {
		this.pkFields = pkFields;
	}

	private List<ListField> keyFields = new ArrayList<>();
	private EntityType entityType;

	public final List<ListField> getKeyFields() {
		return keyFields;
	}

	public void setKeyFields(List<ListField> keyFields) {
		this.keyFields = keyFields;
	}

	public EntityType getEntityType() {
		return entityType;
	}

	private List<QFilter> qFilters = new ArrayList<>();
	private ListUserOption listUserOption;
	/**
	 * When true, hidden fields whose summary flag is 1 are registered in the first pass so that
	 * totals can be computed on them. The QueryBuilder's own needResum flag is taken from the
	 * BillListContext instead.
	 */
	boolean isNeedResum;
	private String orderByExpr;
	private int maxReturnData;
	private int start;
	private int limit;
	private final static String BASE_TREE_TPL = "b0d31cea000001ac";
	private BillListContext billListContext;
	private boolean isSelectedAllRowsFlag;
	private boolean isRegisterProperty;
	/**
	 * The entity type exactly as passed in, while entityType may be narrowed to the selected
	 * properties. Version control, default ordering and entry lookups use this full type because
	 * the narrowed type may lack those properties.
	 */
	private EntityType fullEntityType;
	/**
	 * Bound to the narrowed entity type; resolves each list field's source property and its
	 * registered property name.
	 */
	private QueryBuilderSelectFields queryBuilderSelectFields;

	public void setQFilters(List<QFilter> qFilters) {
		this.qFilters = qFilters;
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public void setListUserOption(ListUserOption listUserOption) {
		this.listUserOption = listUserOption;
	}

	@ScriptDeprecated
	protected void setNeedResum(boolean isNeedResum) {
		this.isNeedResum = isNeedResum;
	}

	public String getOrderByExpr() {
		return orderByExpr;
	}

	public void setOrderByExpr(String orderByExpr) {
		this.orderByExpr = orderByExpr;
	}

	public int getMaxReturnData() {
		return maxReturnData;
	}

	public void setMaxReturnData(int maxReturnData) {
		this.maxReturnData = maxReturnData;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	void setBillListContext(BillListContext billListContext) {
		this.billListContext = billListContext;
	}

	public boolean isSelectedAllRows() {
		return isSelectedAllRowsFlag;
	}

	public void setSelectedAllRows(boolean isSelectedAllRows) {
		this.isSelectedAllRowsFlag = isSelectedAllRows;
	}

	public QueryBuilderFactory(List<ListField> listFields, EntityType entityType, boolean isRegisterProperty) {
		this.listFields = listFields;
		// Gathers the keys of all list fields so that getSubEntityType keeps only the properties
		// the list needs.
		Set<String> selectFields = new HashSet<>(16);
		Iterator<ListField> fieldIterator = listFields.iterator();
		while(fieldIterator.hasNext()) {
			ListField listField = fieldIterator.next();
			selectFields.add(listField.getListFieldKey());
		}

		fieldIterator = this.getKeyFields().iterator();
		while(fieldIterator.hasNext()) {
			ListField listField = fieldIterator.next();
			selectFields.add(listField.getListFieldKey());
		}

		fieldIterator = this.getKeyFields().iterator();
		while(fieldIterator.hasNext()) {
			ListField listField = fieldIterator.next();
			selectFields.add(listField.getListFieldKey());
		}

		this.fullEntityType = entityType;
		// Adds the bill's version-control field to the kept names so the narrowed type still
		// contains it.
		this.addNameVersionControlFields(this.fullEntityType, selectFields::add);
		// Query entity types are used as given and are never narrowed.
		if (!(entityType instanceof QueryEntityType)) {
			this.entityType = entityType.getSubEntityType(selectFields);
		} else {
			this.entityType = entityType;
		}

		this.isRegisterProperty = isRegisterProperty;
		this.queryBuilderSelectFields = new QueryBuilderSelectFields(this.getEntityType());
	}

	/**
	 * Passes the version-control field name of a bill entity type to addFunc when it is not blank;
	 * other entity types contribute nothing.
	 */
	private void addNameVersionControlFields(EntityType entityType, Consumer<String> addFunc) {
		if (entityType instanceof BillEntityType) {
			String dateField = ((MainEntityType)entityType).getVersionControl();
			if (StringUtils.isNotBlank(dateField)) {
				addFunc.accept(dateField);
			}
		}

	}

	/**
	 * Builds a context with select-all turned off and delegates to the context-based overload.
	 */
	public static QueryBuilder createQueryBuilder(IListDataProvider provider, int start, int limit, boolean isCustomListDataProvider) {
		BillListContext billListContext = new BillListContext();
		billListContext.setSelectedAllRows(false);
		return createQueryBuilder(provider, start, limit, new QueryBuilderContext(isCustomListDataProvider, billListContext));
	}

	public static QueryBuilder createQueryBuilder(IListDataProvider provider, int start, int limit, boolean isCustomListDataProvider, boolean isSelectedAllRows) {
		BillListContext billListContext = new BillListContext();
		billListContext.setSelectedAllRows(isSelectedAllRows);
		return createQueryBuilder(provider, start, limit, new QueryBuilderContext(isCustomListDataProvider, billListContext));
	}

	public static QueryBuilder createQueryBuilder(IListDataProvider provider, int start, int limit, boolean isCustomListDataProvider, boolean isSelectedAllRows, boolean isDefaultOrder) {
		BillListContext billListContext = new BillListContext();
		billListContext.setSelectedAllRows(isSelectedAllRows);
		billListContext.setDefaultOrder(isDefaultOrder);
		return createQueryBuilder(provider, start, limit, new QueryBuilderContext(isCustomListDataProvider, billListContext));
	}

	/**
	 * Registration is the negation of isCustomListDataProvider: standard providers get properties
	 * registered on the synthetic type, while custom providers select raw field names.
	 */
	public static QueryBuilder createQueryBuilder(IListDataProvider provider, int start, int limit, QueryBuilderContext queryBuilderContext) {
		QueryBuilderFactory queryBuilderFactory = new QueryBuilderFactory(provider.getListFields(), provider.getEntityType(), !queryBuilderContext.isCustomListDataProvider());
		queryBuilderFactory.setBillListContext(queryBuilderContext.getBillListContext());
		queryBuilderFactory.setKeyFields(provider.getKeyFields());
		queryBuilderFactory.setPKFields(provider.getPKFields());
		queryBuilderFactory.setQFilters(provider.getQFilters());
		queryBuilderFactory.setStart(start);
		queryBuilderFactory.setLimit(limit);
		queryBuilderFactory.setMaxReturnData(provider.getMaxReturnData());
		queryBuilderFactory.setNeedResum(provider.isNeedResum());
		queryBuilderFactory.setListUserOption(provider.getListUserOption());
		queryBuilderFactory.setOrderByExpr(provider.getOrderByExpr());
		queryBuilderFactory.setSelectedAllRows(queryBuilderContext.getBillListContext().isSelectedAllRows());
		queryBuilderFactory.setDefaultOrder(queryBuilderContext.getBillListContext().isDefaultOrder());
		QueryBuilder queryBuilder = queryBuilderFactory.createQueryBuilder();
		// Hands the final visible field list back to the provider so it knows which columns the
		// query returns.
		provider.setVisibleSelectFieldList(queryBuilder.getVisibleSelectFieldList());
		return queryBuilder;
	}

	public QueryBuilder createQueryBuilder() {
		List<String> selectFields = new ArrayList<>(10);
		List<String> sortFields = new ArrayList<>(10);
		List<ListField> visibleSelectFieldList = new ArrayList<>(10);
		List<ListField> summaryFields = new ArrayList<>(10);
		List<ListField> myPKFields = new ArrayList<>(10);
		List<ListField> decimalFields = new ArrayList<>(10);
		List<ListField> selectFieldList = new ArrayList<>(10);
		List<ListField> sortFieldList = new ArrayList<>(10);
		Set<String> entityNames = new HashSet();
		// Synthetic return type: each registered property accumulates here, and it becomes the
		// QueryBuilder's return entity type.
		MainEntityType dt = new MainEntityType();
		dt.setName("QueryObject");
		String seqField = null;
		// Pre-seeds visibleSelectFieldList with visible dynamic-text fields and drops hidden ones
		// before expansion.
		List<ListField> mixedSelectFieldList = this.splitListFields(visibleSelectFieldList);
		List<ListField> expandListFields = EntityTypeUtil.expandListFields(mixedSelectFieldList);
		// For bills with version control, the version field is appended as an extra list field and
		// recorded on dt, so its column is always selected.
		this.addNameVersionControlFields(this.fullEntityType, (dateField) -> {
			dt.setVersionControl(dateField);
			ListField field = new ListField(dateField);
			field.setFieldName(dt.getVersionControl());
			expandListFields.add(field);
		});
		Iterator fieldIterator = expandListFields.iterator();

		while(fieldIterator.hasNext()) {
			ListField listField = (ListField)fieldIterator.next();
			// PK fields are skipped in this pass unless all rows are selected, because
			// buildSelectPKFields adds them afterwards. List business fields only join the visible
			// list and never enter the select string.
			if ((!this.pkFields.contains(listField) || this.isSelectedAllRowsFlag) && !listField.isListBusinessField()) {
				// The seq field's name is kept for setSeqField; with registration it is null when
				// no source property resolves.
				if (listField.isSeq()) {
					if (this.isRegisterProperty) {
						seqField = this.registerProperty(dt, listField);
					} else {
						seqField = listField.getFieldName();
					}

					visibleSelectFieldList.add(listField);
				} else if (!selectFieldList.contains(listField)) {
					selectFieldList.add(listField);
					if (listField.isVisible() || this.isNeedResum && listField.getSummary() == 1) {
						this.registerListField(selectFields, sortFields, visibleSelectFieldList, summaryFields, decimalFields, sortFieldList, entityNames, dt, listField);
					}
				}
			} else if (listField.isListBusinessField()) {
				visibleSelectFieldList.add(listField);
			}
		}

		// PK fields are added after the first pass, so their names follow the visible fields in
		// the select string; this step adds no entity names.
		this.buildSelectPKFields(selectFields, visibleSelectFieldList, myPKFields, dt);
		fieldIterator = selectFieldList.iterator();

		// hidden fields are selected only when their entity is already part of the query
		while(fieldIterator.hasNext()) {
			ListField listField = (ListField)fieldIterator.next();
			// A hidden field is registered only when a visible field from the same entity already
			// put that entity into entityNames.
			if (!listField.isSeq() && !listField.isVisible() && entityNames.contains(listField.getEntityName())) {
				this.registerListField(selectFields, sortFields, visibleSelectFieldList, summaryFields, decimalFields, sortFieldList, entityNames, dt, listField);
			}
		}

		// buildOrderBy may append entry seq columns to selectFields, so it must run before the
		// select string is joined below.
		String orderBy = this.buildOrderBy(selectFields, sortFields, sortFieldList, entityNames);
		// Restores the original list-field order after the passes appended fields out of sequence.
		this.sortByList(visibleSelectFieldList);
		QueryBuilder queryBuilder = new QueryBuilder(summaryFields, String.join(",", selectFields), this.qFilters.toArray(new QFilter[0]), orderBy, this.start, this.limit, this.entityType, visibleSelectFieldList);
		this.buildQueryBuilder(queryBuilder, myPKFields, decimalFields, dt, seqField);
		return queryBuilder;
	}

	/**
	 * Fields present in listFields take their listFields order and other fields move to the end;
	 * for example, with listFields [a, b], the list [x, b, a] becomes [a, b, x].
	 */
	private void sortByList(List<ListField> visibleSelectFieldList) {
		visibleSelectFieldList.sort((o1, o2) -> {
			int io1 = this.listFields.indexOf(o1);
			int io2 = this.listFields.indexOf(o2);
			if (io1 == -1) {
				return 1;
			} else {
				return io2 == -1 ? -1 : io1 - io2;
			}
		});
	}

	/**
	 * Returns every list field except hidden dynamic-text fields; visible dynamic-text fields are
	 * also placed in visibleSelectFieldList.
	 */
	private List<ListField> splitListFields(List<ListField> visibleSelectFieldList) {
		List<ListField> selectFieldList = new ArrayList();
		Iterator fieldIterator = this.listFields.iterator();

		while(fieldIterator.hasNext()) {
			ListField listField = (ListField)fieldIterator.next();
			if (listField instanceof DynamicTextListField) {
				if (listField.isVisible()) {
					selectFieldList.add(listField);
					visibleSelectFieldList.add(listField);
				}
			} else {
				selectFieldList.add(listField);
			}
		}

		return selectFieldList;
	}

	/**
	 * Adds the field to the visible list even when no name resolves, but selection, entity
	 * tracking, summaries and sort collection only happen for a non-null name.
	 */
	private void registerListField(List<String> selectFields, List<String> sortFields, List<ListField> visibleSelectFieldList, List<ListField> summaryFields, List<ListField> decimalFields, List<ListField> sortFieldList, Set<String> entityNames, DynamicObjectType dt, ListField listField) {
		String fieldName = this.getFieldName(dt, listField);
		if (!visibleSelectFieldList.contains(listField)) {
			visibleSelectFieldList.add(listField);
		}

		if (fieldName != null) {
			if (!selectFields.contains(fieldName)) {
				selectFields.add(fieldName);
			}

			if (StringUtils.isNotEmpty(listField.getEntityName())) {
				entityNames.add(listField.getEntityName());
			}

			// Only fields with summary flag 1 are totalled. Encrypted simple properties, fields
			// desensitized for the current language in the "FORM" scene and privacy-encrypted
			// fields are left out and logged.
			if (listField.getSummary() == 1 && !summaryFields.contains(listField)) {
				boolean isSummaryField = true;
				if (listField.getSrcFieldProp() instanceof ISimpleProperty) {
					ISimpleProperty prop = (ISimpleProperty)listField.getSrcFieldProp();
					if (prop.isEncrypt() || PrivacyCenterUtils.isDesensitizeField(prop, Lang.get().toString(), "FORM", null) || PrivacyCenterUtils.isEncryptField(prop)) {
						log.info("加密和脱敏字段不参与合计，prop is {}", prop.getName());
						isSummaryField = false;
					}
				}

				if (isSummaryField) {
					summaryFields.add(listField);
				}
			}

			// The FilterField built for the sort check is reused to detect decimal properties for
			// decimalFields.
			FilterField filterField = this.collectSortFieldList(sortFields, sortFieldList, listField, fieldName);
			if (filterField != null && filterField.getFieldProp() instanceof DecimalProp && !decimalFields.contains(listField)) {
				decimalFields.add(listField);
			}
		}

	}

	/**
	 * A field becomes a sort candidate only when it resolves with a non-empty alias, has a sort
	 * type other than NotOrder and is not yet sorted under that name. It must also be neither
	 * desensitized-unsearchable nor encrypted, and in query entity types it must not sit under a
	 * multi-basedata parent.
	 */
	private FilterField collectSortFieldList(List<String> sortFields, List<ListField> sortFieldList, ListField listField, String fieldName) {
		FilterField filterField = FilterField.create((MainEntityType)this.getEntityType(), listField.getListFieldKey());
		if (filterField != null && !filterField.isFieldPropAliasEmpty() && listField.getSortType() != null && listField.getSortType() != SortType.NotOrder && !sortFields.contains(fieldName) && !filterField.isDesenAndNoSearch() && !filterField.isEncryptField() && (!(this.getEntityType() instanceof QueryEntityType) || !(filterField.getLatestParent() instanceof MulBasedataProp))) {
			sortFieldList.add(listField);
		}

		return filterField;
	}

	/**
	 * Each kept candidate yields "fieldName SortTypeName". A candidate is kept only if its entity
	 * is in the query and its resolved property name is among the selected names.
	 */
	private String buildOrderBy(List<String> selectFields, List<String> sortFields, List<ListField> sortFieldList, Set<String> entityNames) {
		Iterator sortFieldIterator = sortFieldList.iterator();

		while(sortFieldIterator.hasNext()) {
			ListField listField = (ListField)sortFieldIterator.next();
			if (entityNames.contains(listField.getEntityName()) && selectFields.contains(this.getPropName(listField))) {
				sortFields.add(String.format("%s %s", listField.getFieldName(), listField.getSortType().name()));
			}
		}

		return this.buildOrderBy(selectFields, sortFields, entityNames);
	}

	/**
	 * Resolves the name the same way registerProperty does, so it compares equal with entries of
	 * selectFields.
	 */
	private String getPropName(ListField listField) {
		IDataEntityProperty srcFieldProp = this.queryBuilderSelectFields.getSrcFieldProp(listField);
		return this.queryBuilderSelectFields.getPropName(listField, srcFieldProp);
	}

	/**
	 * Each PK field returned by getValidPkFields that resolves to a name is added once each to the
	 * visible list, myPKFields and the select names.
	 */
	private void buildSelectPKFields(List<String> selectFields, List<ListField> visibleSelectFieldList, List<ListField> myPKFields, DynamicObjectType dt) {
		Iterator pkFieldIterator = EntityTypeUtil.getValidPkFields(this.getEntityType(), visibleSelectFieldList).iterator();

		while(pkFieldIterator.hasNext()) {
			ListField listField = (ListField)pkFieldIterator.next();
			String fieldName = this.getFieldName(dt, listField);
			if (fieldName != null) {
				if (!visibleSelectFieldList.contains(listField)) {
					visibleSelectFieldList.add(listField);
				}

				if (!myPKFields.contains(listField)) {
					myPKFields.add(listField);
				}

				if (!selectFields.contains(fieldName)) {
					selectFields.add(fieldName);
				}
			}
		}

	}

	/**
	 * With registration, the name comes from registerProperty and is null when no source property
	 * exists. Without it, the raw field name is used unless isNotValidField rejects it, in which
	 * case the result is null and callers skip the field.
	 */
	private String getFieldName(DynamicObjectType dt, ListField listField) {
		String fieldName = null;
		if (this.isRegisterProperty) {
			fieldName = this.registerProperty(dt, listField);
		} else {
			IDataEntityProperty srcFieldProp = QueryBuilderSelectFields.getSelectProp(this.entityType, listField.getFieldName());
			if (!QueryBuilderSelectFields.isNotValidField(listField, srcFieldProp)) {
				fieldName = listField.getFieldName();
			}
		}

		return fieldName;
	}

	/**
	 * Creates the context lazily so buildQueryBuilder still works when setBillListContext was
	 * never called.
	 */
	private BillListContext getOrCreateBillListContext() {
		if (this.billListContext == null) {
			this.billListContext = new BillListContext();
		}

		return this.billListContext;
	}

	/**
	 * Runtime settings such as needResum, max rows, route and archive keys and the timeout come
	 * from the BillListContext, not from this factory's fields of the same names. The entity name
	 * is the narrowed type's, while the entity type is the full one.
	 */
	private void buildQueryBuilder(QueryBuilder queryBuilder, List<ListField> myPKFields, List<ListField> decimalFields, DynamicObjectType dt, String seqField) {
		queryBuilder.setNeedResum(this.getOrCreateBillListContext().isNeedResum());
		queryBuilder.setDecimalFields(decimalFields);
		queryBuilder.setEntityName(this.entityType.getName());
		queryBuilder.setEntityType(this.fullEntityType);
		queryBuilder.setPkFields(myPKFields);
		queryBuilder.setSeqField(seqField);
		queryBuilder.setReturnEntityType(dt);
		queryBuilder.setFilters(this.qFilters.toArray(new QFilter[0]));
		queryBuilder.setMergeRow(this.getOrCreateBillListContext().getListUserOption().isMergeRow());
		queryBuilder.setMaxReturnData(this.getOrCreateBillListContext().getMaxReturnData());
		queryBuilder.setSelectedAllRows(this.getOrCreateBillListContext().isSelectedAllRows());
		queryBuilder.setRouteKey(this.getOrCreateBillListContext().getRouteKey());
		queryBuilder.setAchiveKey(this.getOrCreateBillListContext().getAchiveKey());
		queryBuilder.setGroupBySumFields(this.getOrCreateBillListContext().getGroupBySumFields());
		queryBuilder.setTimeOutSecends(this.getOrCreateBillListContext().getTimeOutSecends());
	}

	/**
	 * Precedence: the provider's order expression, unless the context forces default order; then
	 * the collected sort fields; then the default order; then "id desc".
	 */
	private String buildOrderBy(List<String> selectFields, List<String> sortFields, Set<String> entityNames) {
		String orderBy = String.join(",", sortFields);
		if (!this.getOrCreateBillListContext().isDefaultOrderByForce() && StringUtils.isNotBlank(this.orderByExpr)) {
			// For example, "billno desc, id" splits into "billno desc" and " id". Each first token
			// is resolved by ORM name on the full type, and the entry is kept with its original
			// spacing.
			String[] splits = this.orderByExpr.split(",");
			List<String> validOrderByList = new ArrayList<>();
			int orderFieldCount = splits.length;

			for(int i = 0; i < orderFieldCount; ++i) {
				String orderField = splits[i];
				FilterField filterField = FilterField.createByOrmFieldName((MainEntityType)this.fullEntityType, orderField.trim().split(" ")[0].trim());
				// An entry is kept when its property's parent entity is in the query, or for any
				// resolvable entry when the entity type is a query type.
				if (filterField != null && !filterField.isFieldPropAliasEmpty() && entityNames.contains(filterField.getSrcFieldProp().getParent().getName())) {
					validOrderByList.add(orderField);
				} else if (filterField != null && !filterField.isFieldPropAliasEmpty() && this.getEntityType() instanceof QueryEntityType) {
					validOrderByList.add(orderField);
				}
			}

			// When no entry of the expression is valid, the joined sort fields remain the
			// order-by.
			if (!validOrderByList.isEmpty()) {
				orderBy = String.join(",", validOrderByList);
			}

			// Entry and sub-entry seq columns are appended to the expression only when the context
			// asks for both header order and keeping entry seq order.
			if (this.billListContext.isFormHeaderOrder() && this.billListContext.isKeepEntrySeqOrder()) {
				orderBy = this.addEntrySeqOrder(selectFields, entityNames, orderBy);
				orderBy = this.addSubEntrySeqOrder(selectFields, entityNames, orderBy);
			}
		} else if (StringUtils.isBlank(orderBy) && this.isDefaultOrder && !(this.getEntityType() instanceof QueryEntityType)) {
			orderBy = this.buildDefaultOrderBy(selectFields, entityNames);
		} else if (StringUtils.isBlank(orderBy) && !this.isDefaultOrder && this.getEntityType() instanceof BillEntityType && !(this.getEntityType() instanceof BasedataEntityType) && this.getPKFields().size() > 1) {
			orderBy = "id desc";
		}

		return orderBy;
	}

	/**
	 * For basedata, the custom public parameter enableBasedataOrderById equal to "1" gives primary
	 * key descending, otherwise the number property. A bill with a bill-no field gives primary key
	 * descending, and anything else uses the primary key ascending. For example, a bill keyed "id"
	 * with entry "entryentity" in the query yields "id desc,entryentity.seq".
	 */
	private String buildDefaultOrderBy(List<String> selectFields, Set<String> entityNames) {
		String orderBy = "";
		if (this.fullEntityType instanceof BasedataEntityType) {
			BasedataEntityType basedataEntityType = (BasedataEntityType)this.fullEntityType;
			Map<String, String> enableF7SchemeMap = (Map)ListSysPublicParameter.loadCustom("enableBasedataOrderById");
			if (enableF7SchemeMap != null && "1".equals(enableF7SchemeMap.getOrDefault("enableBasedataOrderById", "0"))) {
				orderBy = String.format("%s desc", basedataEntityType.getPrimaryKey().getName());
			} else {
				orderBy = String.format("%s", basedataEntityType.getNumberProperty());
			}
		} else if (this.fullEntityType instanceof BillEntityType && StringUtils.isNotEmpty(((BillEntityType)this.fullEntityType).getBillNo())) {
			BillEntityType billEntityType = (BillEntityType)this.fullEntityType;
			orderBy = String.format("%s desc", billEntityType.getPrimaryKey().getName());
		}

		if (StringUtils.isEmpty(orderBy)) {
			orderBy = this.fullEntityType.getPrimaryKey().getName();
		}

		orderBy = this.addEntrySeqOrder(selectFields, entityNames, orderBy);
		orderBy = this.addSubEntrySeqOrder(selectFields, entityNames, orderBy);
		return orderBy;
	}

	/**
	 * Needs at least three PK fields. The entry name is the first dotted segment of the second PK,
	 * and the sub-entry name is the second segment of the third PK; for example,
	 * "entryentity.subentryentity.id" gives "subentryentity", so that name must contain a dot.
	 */
	@Nullable
	private String addSubEntrySeqOrder(List<String> selectFields, Set<String> entityNames, String orderBy) {
		if (this.getPKFields().size() > 2 && StringUtils.isNotBlank(orderBy)) {
			String entryEntityName = this.getPKFields().get(1).getFieldName().split("\\.")[0];
			String subEntryEntityName = this.getPKFields().get(2).getFieldName().split("\\.")[1];
			IDataEntityProperty findProperty = this.fullEntityType.findProperty(subEntryEntityName);
			// Appends only when the sub-entry is an EntryProp with a non-empty table alias and its
			// parent entry is in the query. The column is also selected so the sort can use it.
			if (findProperty instanceof EntryProp && StringUtils.isNotEmpty(((EntryProp)findProperty).getItemType().getAlias()) && entityNames.contains(entryEntityName)) {
				String seqField = entryEntityName + "." + subEntryEntityName + ".seq";
				// The check is a substring match, so an order-by that already mentions the seq
				// path is left unchanged.
				if (!orderBy.contains(seqField)) {
					orderBy = orderBy + "," + seqField;
					if (!selectFields.contains(seqField)) {
						selectFields.add(seqField);
					}
				}
			}
		}

		return orderBy;
	}

	@Nullable
	private String addEntrySeqOrder(List<String> selectFields, Set<String> entityNames, String orderBy) {
		// Needs at least two PK fields; the entry name is the first dotted segment of the second
		// PK field's name, looked up on the full entity type.
		if (this.getPKFields().size() > 1 && StringUtils.isNotBlank(orderBy)) {
			String entryEntityName = this.getPKFields().get(1).getFieldName().split("\\.")[0];
			IDataEntityProperty findProperty = this.fullEntityType.findProperty(entryEntityName);
			// Appends "entry.seq" only when the entry is an EntryProp with a table alias and the
			// entry is in the query, and selects that column too.
			if (findProperty instanceof EntryProp && StringUtils.isNotEmpty(((EntryProp)findProperty).getItemType().getAlias()) && entityNames.contains(entryEntityName)) {
				String seqField = entryEntityName + ".seq";
				if (!orderBy.contains(seqField)) {
					orderBy = orderBy + "," + seqField;
					if (!selectFields.contains(seqField)) {
						selectFields.add(seqField);
					}
				}
			}
		}

		return orderBy;
	}

	/**
	 * Dispatches on the kind of source property; the result is null when there is no source
	 * property or it is neither simple, complex nor collection.
	 */
	private String registerProperty(DynamicObjectType dt, ListField listField) {
		IDataEntityProperty srcFieldProp = this.queryBuilderSelectFields.getSrcFieldProp(listField);
		if (srcFieldProp == null) {
			return null;
		} else {
			String propName = this.queryBuilderSelectFields.getPropName(listField, srcFieldProp);
			if (srcFieldProp instanceof ISimpleProperty) {
				return this.registerProperty(dt, listField, (ISimpleProperty)srcFieldProp, propName);
			} else if (srcFieldProp instanceof IComplexProperty) {
				return this.registerProperty(dt, listField, (IComplexProperty)srcFieldProp, propName);
			} else {
				return srcFieldProp instanceof ICollectionProperty ? this.registerProperty(dt, listField, (ICollectionProperty)srcFieldProp, propName) : null;
			}
		}
	}

	/**
	 * Strips the first dotted segment and resolves the rest on the complex type, recursing while
	 * the result is still complex; for example, "customer.name" resolves "name" on the customer's
	 * type. The final property is cast to ISimpleProperty.
	 */
	private String registerJoinProperty(DynamicObjectType dt, ListField listField, IComplexProperty srcFieldProp, String fieldName) {
		IDataEntityType complexType = srcFieldProp.getComplexType();
		int index = fieldName.indexOf(".") + 1;
		String key = fieldName.substring(index);
		IDataEntityProperty property = QueryBuilderSelectFields.getSelectProp((EntityType)complexType, key);
		if (property instanceof IComplexProperty) {
			return this.registerJoinProperty(dt, listField, (IComplexProperty)property, key);
		} else {
			String propName = this.queryBuilderSelectFields.getPropName(listField, property);
			return this.registerProperty(dt, listField, (ISimpleProperty)property, propName);
		}
	}

	/**
	 * Reuses a property of the same name already on dt. Otherwise it instantiates the source
	 * property's class through TypesContainer, treats it as MulBasedataProp, and copies the item
	 * type and alias before registering it.
	 */
	private String registerProperty(DynamicObjectType dt, ListField listField, ICollectionProperty srcFieldProp, String propName) {
		Object property = dt.getProperty(propName);
		if (property == null) {
			MulBasedataProp baseProp = (MulBasedataProp)TypesContainer.createInstance(srcFieldProp.getClass());
			baseProp.setItemType(srcFieldProp.getItemType());
			baseProp.setAlias(srcFieldProp.getAlias());
			baseProp.setName(propName);
			property = baseProp;
			dt.registerCollectionProperty(baseProp);
		}

		listField.setFieldProp((IDataEntityProperty)property);
		listField.setSrcFieldProp(srcFieldProp);
		return propName;
	}

	/**
	 * Join properties resolve through their full dotted field name. Other complex properties are
	 * registered through IRegisterListField when dt lacks them; otherwise the field property may
	 * remain null.
	 */
	private String registerProperty(DynamicObjectType dt, ListField listField, IComplexProperty srcFieldProp, String propName) {
		if (srcFieldProp instanceof IJoinProperty) {
			return this.registerJoinProperty(dt, listField, srcFieldProp, listField.getFieldName());
		} else {
			IDataEntityProperty p = dt.getProperty(propName);
			if (p == null && srcFieldProp instanceof IRegisterListField) {
				p = ((IRegisterListField)srcFieldProp).registerListProp(propName, this.getEntityType(), dt);
			}

			listField.setFieldProp(p);
			listField.setSrcFieldProp(srcFieldProp);
			return propName;
		}
	}

	/**
	 * Reuses an existing property of the same name on dt; otherwise it builds one. Localized
	 * strings are mapped to String, and ItemClassTypeProp copies its base entity ids, combo items
	 * and item types.
	 */
	private String registerProperty(DynamicObjectType dt, ListField listField, ISimpleProperty srcFieldProp, String propName) {
		IDataEntityProperty sp = dt.getProperty(propName);
		if (sp == null) {
			Class<?> propertyType = srcFieldProp.getPropertyType();
			if (propertyType == ILocaleString.class) {
				propertyType = String.class;
			}

			Object o;
			if (srcFieldProp instanceof ItemClassTypeProp) {
				ItemClassTypeProp newProp = new ItemClassTypeProp();
				ItemClassTypeProp srcProp = (ItemClassTypeProp)srcFieldProp;
				newProp.setBaseEntityIds(srcProp.getBaseEntityIds());
				newProp.setComboItems(srcProp.getComboItems());
				newProp.getItemTypes().putAll(srcProp.getItemTypes());
				newProp.setName(propName);
				o = newProp;
			} else {
				o = new DynamicSimpleProperty(propName, (Class)propertyType, null);
			}

			// Marks the new property as primary key when the field name matches the first PK
			// field, ignoring case; pkFields must not be empty here or get(0) throws.
			if (this.pkFields.get(0).getFieldName().equalsIgnoreCase(listField.getFieldName())) {
				((DynamicSimpleProperty)o).setPrimaryKey(true);
			}

			((DynamicSimpleProperty)o).setDbType(srcFieldProp.getDbType());
			sp = dt.registerSimpleProperty((DynamicSimpleProperty)o);
		}

		listField.setFieldProp(sp);
		listField.setSrcFieldProp(srcFieldProp);
		// Points the first PK field and the first key field with a matching name at the same
		// registered property and source property.
		Iterator fieldIterator = this.pkFields.iterator();

		ListField pkField;
		while(fieldIterator.hasNext()) {
			pkField = (ListField)fieldIterator.next();
			if (propName.equalsIgnoreCase(pkField.getFieldName())) {
				pkField.setFieldProp(sp);
				pkField.setSrcFieldProp(srcFieldProp);
				break;
			}
		}

		fieldIterator = this.keyFields.iterator();

		while(fieldIterator.hasNext()) {
			pkField = (ListField)fieldIterator.next();
			if (propName.equalsIgnoreCase(pkField.getFieldName())) {
				pkField.setFieldProp(sp);
				pkField.setSrcFieldProp(srcFieldProp);
				break;
			}
		}

		return propName;
	}
}
