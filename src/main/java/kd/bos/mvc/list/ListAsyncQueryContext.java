/*
 * What a list page's background summary tasks share with the page. The query objects of a task
 * (its sum builder, entity type and filters) are held in this process under the page and task id
 * until the task removes them. Which task is the latest for a control, for its plain totals or for
 * one group-by field, is kept in the page's cache, so a task of a released page, or one replaced
 * by a newer query, finds itself expired.
 */
package kd.bos.mvc.list;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.form.IPageCache;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;

class ListAsyncQueryContext {

	private static final String QUERY_BUILDER = ".querybuilder";

	private static final String ENTITY_TYPE = ".entitytype";

	private static final String QFILTERS = ".qfilters";

	private static final String SUM_TASK = "_sumtask";

	private static final String GROUPBY_TASK = "_groupbytask";

	/**
	 * Shared by the request threads and the scheduler's threads of this process.
	 */
	private static final Map<String, Object> QUERY_OBJECTS = new ConcurrentHashMap<>();

	private final String pageId;

	private IPageCache pageCache;

	ListAsyncQueryContext(String pageId) {
		this.pageId = pageId;
	}

	private String getKey(String taskId, String item) {
		return pageId + "." + taskId + item;
	}

	/**
	 * A page cache of its own writes through at once, so a task started right away already sees
	 * the registration.
	 */
	private IPageCache getPageCache() {
		if (pageCache == null) {
			pageCache = new PageCache(pageId);
		}
		return pageCache;
	}

	void cacheQueryBuilder(String taskId, QueryBuilder queryBuilder) {
		QUERY_OBJECTS.put(getKey(taskId, QUERY_BUILDER), queryBuilder);
	}

	QueryBuilder getQueryBuilder(String taskId) {
		return (QueryBuilder) QUERY_OBJECTS.get(getKey(taskId, QUERY_BUILDER));
	}

	void cacheEntityType(String taskId, MainEntityType entityType) {
		QUERY_OBJECTS.put(getKey(taskId, ENTITY_TYPE), entityType);
	}

	MainEntityType getEntityType(String taskId) {
		return (MainEntityType) QUERY_OBJECTS.get(getKey(taskId, ENTITY_TYPE));
	}

	void cacheQFilters(String taskId, QFilter[] qFilters) {
		QUERY_OBJECTS.put(getKey(taskId, QFILTERS), qFilters == null ? new QFilter[0] : qFilters);
	}

	QFilter[] getQFilters(String taskId) {
		return (QFilter[]) QUERY_OBJECTS.get(getKey(taskId, QFILTERS));
	}

	void remove(String taskId) {
		QUERY_OBJECTS.remove(getKey(taskId, QUERY_BUILDER));
		QUERY_OBJECTS.remove(getKey(taskId, ENTITY_TYPE));
		QUERY_OBJECTS.remove(getKey(taskId, QFILTERS));
	}

	void cacheSumTask(String controlKey, String taskId) {
		getPageCache().put(controlKey + SUM_TASK, taskId);
	}

	String getSumTask(String controlKey) {
		return getPageCache().get(controlKey + SUM_TASK);
	}

	void cacheGroupByTask(String controlKey, String groupBy, String taskId) {
		getPageCache().put(controlKey + "_" + groupBy + GROUPBY_TASK, taskId);
	}

	String getGroupbyTask(String controlKey, String groupBy) {
		return getPageCache().get(controlKey + "_" + groupBy + GROUPBY_TASK);
	}
}
