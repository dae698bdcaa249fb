/*
 * The totals of one list control, kept in the page's cache so the background summary task and
 * later requests see them: the plain totals, the group-by totals and the sum fields whose
 * synchronous total timed out. A query over other data (another entity, other filters or another
 * row count of the grid, as after a delete) drops what was cached before. Plain totals not cached
 * yet are computed in the background: the first request queues one task and gets no totals; the
 * task sends them to the page and caches them.
 * Group-by totals are only read here; this cache queues no group-by task.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.SummaryResult;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;

class SummaryResultsCache {

	private static final String QUERY = "_sumquery";

	private static final String SUM_RESULTS = "_sumresults";

	private static final String GROUPBY_SUM_RESULTS = "_groupbysumresults";

	private static final String PAGE_SUM_RESULTS = "_pagesumresults";

	private static final String SYNC_TIMEOUT = "_sumsynctimeout";

	private final IPageCache pageCache;

	private final String controlKey;

	private final List<String> groupBySumFields;

	SummaryResultsCache(IPageCache pageCache, String controlKey, List<String> groupBySumFields) {
		this.pageCache = pageCache;
		this.controlKey = controlKey;
		this.groupBySumFields = groupBySumFields;
	}

	/**
	 * Runs first on every totals request, so it is where a changed query clears the old totals.
	 */
	List<SummaryResult> getGroupBySummaryResults(GroupByDispatcherContext groupByDispatcherContext,
			QueryBuilder queryBuilder, boolean comeFromCtsy) {
		resetOnNewQuery(queryBuilder);
		if (groupBySumFields == null || groupBySumFields.isEmpty()) {
			return new ArrayList<>(0);
		}
		return read(GROUPBY_SUM_RESULTS);
	}

	List<SummaryResult> getSummaryResults(SumDispatcherContext sumDispatcherContext) {
		List<SummaryResult> cached = getCachedSummaryResults();
		if (!cached.isEmpty()) {
			return cached;
		}
		ListAsyncQueryContext asyncQueryContext = new ListAsyncQueryContext(sumDispatcherContext.getPageId());
		if (StringUtils.isBlank(asyncQueryContext.getSumTask(controlKey))) {
			new SumDispatcher(sumDispatcherContext).dispatch();
		}
		return new ArrayList<>(0);
	}

	List<SummaryResult> getCachedSummaryResults() {
		return read(SUM_RESULTS);
	}

	void cacheSummaryResults(List<SummaryResult> summaryResults) {
		write(SUM_RESULTS, summaryResults);
	}

	void cacheGroupByAsyncResult(List<SummaryResult> summaryResults) {
		List<SummaryResult> cached = read(GROUPBY_SUM_RESULTS);
		cached.addAll(summaryResults);
		write(GROUPBY_SUM_RESULTS, cached);
	}

	/**
	 * The totals of the grid's current page, as the grid stored them.
	 */
	List<SummaryResult> getPageSyncSummaryResults() {
		return read(PAGE_SUM_RESULTS);
	}

	void cacheSyncTimeoutResult(List<String> fieldKeys) {
		pageCache.put(controlKey + SYNC_TIMEOUT, SerializationUtils.toJsonString(fieldKeys));
	}

	/**
	 * Each timed-out field gets a total without a value, so the grid shows it as unknown; these
	 * empty totals are cached as the control's totals.
	 */
	List<SummaryResult> cacheAsyncTimeoutResult(List<ListField> sumFields) {
		List<SummaryResult> results = new ArrayList<>(sumFields.size());
		for (ListField sumField : sumFields) {
			results.add(new SummaryResult(
					sumField.getListFieldKey() != null ? sumField.getListFieldKey() : sumField.getKey(), null));
		}
		cacheSummaryResults(results);
		return results;
	}

	private void resetOnNewQuery(QueryBuilder queryBuilder) {
		StringBuilder query = new StringBuilder(String.valueOf(queryBuilder.getEntityName()));
		if (queryBuilder.getFilters() != null) {
			for (QFilter filter : queryBuilder.getFilters()) {
				query.append(';').append(filter == null ? "" : filter.toSerializedString());
			}
		}
		query.append(';').append(pageCache.get(controlKey + "_dc"));
		if (!query.toString().equals(pageCache.get(controlKey + QUERY))) {
			pageCache.put(controlKey + QUERY, query.toString());
			pageCache.remove(controlKey + SUM_RESULTS);
			pageCache.remove(controlKey + GROUPBY_SUM_RESULTS);
			pageCache.remove(controlKey + SYNC_TIMEOUT);
			new ListAsyncQueryContext(pageCache.getPageId()).cacheSumTask(controlKey, "");
		}
	}

	private List<SummaryResult> read(String item) {
		String json = pageCache.get(controlKey + item);
		if (StringUtils.isBlank(json)) {
			return new ArrayList<>(0);
		}
		return new ArrayList<>(SerializationUtils.fromJsonStringToList(json, SummaryResult.class));
	}

	private void write(String item, List<SummaryResult> summaryResults) {
		pageCache.put(controlKey + item, SerializationUtils.toJsonString(summaryResults));
	}
}
