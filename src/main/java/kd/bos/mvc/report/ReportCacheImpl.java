/*
 * Keeps a report page's working state in distributed sessionless cache regions, so it is shared
 * beyond one server and one request: the task and query parameters, the query result handle, the
 * tree model, progress, download URL, errors, messages, the large-data flag and result limits.
 * Each value has its own region, and its key is the region name followed by the pageId, plus the
 * ctrlId for per-control values. Task parameters, query parameters and results go through Java
 * serialization and then Base64. Tree models, errors, messages and limits are stored as JSON, and
 * the other values as plain strings. setReportTaskResult first checks that the page has not
 * started a newer query and hands the old cached result to the new one, and clear drops every
 * entry for a page.
 */
package kd.bos.mvc.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.Iterator;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.report.DynamicObjectJsonValue;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportException;
import kd.bos.entity.report.ReportMessage;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportResultLimit;
import kd.bos.entity.report.ReportRowSet;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.entity.report.TreeModel;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.report.ReportSelectedRow;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.ExecutorService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * Keys are built by joining strings directly, so pageId "p1" and ctrlId "grid" give the
 * task-parameter key "report-task-paramp1grid". Every region is opened with the same
 * DistributeCacheHAPolicy(true, true) arguments.
 */
public class ReportCacheImpl implements IReportCache {

	private static final Log log = LogFactory.getLog(ReportCacheImpl.class);

	private static final String REPORT_QUERY_PARAM = "report-query-param";
	private static final String REPORT_TASK_PARAM = "report-task-param";
	private static final String REPORT_TASK_RESULT = "report-task-result";
	private static final String REPORT_TREE_RESULT = "report-tree-result";
	private static final String REPORT_TASK_PROGRESS = "report-task-progress";
	private static final String REPORT_TEMP_FILES = "report-temp-files";
	private static final String REPORT_TASK_PROGRESS_TYPE = "report-task-progress-type";
	private static final String REPORT_TASK_DOWNLOADURL = "report-task-downloadUrl";
	private static final String REPORT_TASK_EXCEPTIONMSG = "report-task-exceptionmsg";
	private static final String REPORT_TASK_LARGEDATA = "report-task-largedata";
	private static final String REPORT_RESULT_LIMIT = "report-result-limit";
	private static final String REPORT_TASK_MESSAGE = "report-task-message";

	/**
	 * Stores the task parameters for one control and resets the page's cached progress, so a newly
	 * submitted task does not show the previous run's percentage.
	 */
	@Override
	public void setReportTaskParam(String pageId, String ctrlId, ReportTaskParam param) {
		// A DynamicObject in otherParam is replaced by a JSON wrapper before Java serialization,
		// and getReportTaskParam reverses this. The caller's param object is changed in place.
		if (param.getOtherParam() instanceof DynamicObject) {
			DynamicObjectJsonValue val = toDynamicObjectJsonValue((DynamicObject) param.getOtherParam());
			param.setOtherParam(val);
		}

		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_PARAM, new DistributeCacheHAPolicy(true, true));
		cache.put(REPORT_TASK_PARAM + pageId + ctrlId, toSerializedString(param));

		log.info("kd.bos.mvc.report.ReportCacheImpl.setReportTaskParam 添加对象进缓存，key={}， value{}",
				REPORT_TASK_PARAM + pageId + ctrlId, param);

		// After this removal getProgress returns 0 until setProgress runs again, unless the page
		// cache holds a scheduler taskId.
		CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_PROGRESS, new DistributeCacheHAPolicy(true, true))
				.remove(REPORT_TASK_PROGRESS + pageId);
		log.info("kd.bos.mvc.report.ReportCacheImpl.setReportTaskParam 移除缓存对象，key={}",
				REPORT_TASK_PROGRESS + pageId);
	}

	/**
	 * Returns null when nothing is cached. Otherwise it returns a freshly deserialized copy, with
	 * any JSON-wrapped otherParam rebuilt into a DynamicObject from the entity metadata.
	 */
	@Override
	public ReportTaskParam getReportTaskParam(String pageId, String ctrlId) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_PARAM, new DistributeCacheHAPolicy(true, true));
		String pageCacheJson = cache.get(REPORT_TASK_PARAM + pageId + ctrlId);
		if (pageCacheJson == null) {
			return null;
		}
		ReportTaskParam param = (ReportTaskParam) fromSerializedString(pageCacheJson);
		if (param.getOtherParam() instanceof DynamicObjectJsonValue) {
			DynamicObject obj = toDynamicObject((DynamicObjectJsonValue) param.getOtherParam());
			param.setOtherParam(obj);
		}
		return param;
	}

	/**
	 * Query parameters are keyed by pageId alone, so all controls on a page share one entry and
	 * the last write wins.
	 */
	@Override
	public void setReportQueryParam(String pageId, ReportQueryParam queryParam) {
		String queryParamStr = toSerializedString(queryParam);
		CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_QUERY_PARAM, new DistributeCacheHAPolicy(true, true))
				.put(REPORT_QUERY_PARAM + pageId, queryParamStr);
	}

	/**
	 * Never returns null: a page with no stored query parameters gets a new, empty
	 * ReportQueryParam.
	 */
	@Override
	public ReportQueryParam getReportQueryParam(String pageId) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_QUERY_PARAM, new DistributeCacheHAPolicy(true, true));
		String pageCacheJson = cache.get(REPORT_QUERY_PARAM + pageId);
		if (pageCacheJson == null) {
			return new ReportQueryParam();
		}
		return (ReportQueryParam) fromSerializedString(pageCacheJson);
	}

	/**
	 * When otherParam points at a selected row, rebuilds that row as a DynamicObject from the
	 * cached result of the control it names. Any other otherParam is returned unchanged.
	 */
	@Override
	public Object getOtherQueryParam(ReportTaskParam param, String pageId) {
		Object otherParam = param.getOtherParam();
		if ((otherParam instanceof ReportSelectedRow)) {
			ReportSelectedRow selectedRow = (ReportSelectedRow) otherParam;
			ReportTaskResult result = getReportTaskResult(pageId, selectedRow.getCtrlId());
			DynamicObject selectedObj = null;
			// With no cached result for that control the method returns null, and it also returns
			// null when the row index yields no row.
			if (result != null) {
				DynamicObjectType itemType = EntityMetadataCache.getDataEntityType(selectedRow.getEntityId());
				// The entity's type is extended with the result's report columns so that
				// report-only columns have properties to copy into.
				itemType = ReportPropUtil.createReportType(itemType, result.getReportColumnList());
				// Reads a window of one row starting at the selected row index, so rowSet.next()
				// is true only if that row exists.
				ReportRowSet rowSet = result.getData(selectedRow.getRowIndex(), 1);
				DataEntityPropertyCollection props = itemType.getProperties();
				if (rowSet.next()) {
					selectedObj = new DynamicObject(itemType);
					Iterator<IDataEntityProperty> it = props.iterator();
					while (it.hasNext()) {
						IDataEntityProperty property = it.next();
						// Only properties whose name matches a column in the row set are filled,
						// and the rest keep their defaults.
						if ((property != null) && (rowSet.containsColumn(property.getName()))) {
							// The row holds only the id for basedata fields, so the id is written
							// to the reference-id property and the referenced object is loaded
							// afterwards.
							if ((property instanceof BasedataProp)) {
								((BasedataProp) property).getRefIdProp().setValue(selectedObj,
										rowSet.getObject(property.getName()));
							} else {
								property.setValue(selectedObj, rowSet.getObject(property.getName()));
							}
						}
					}
					// Loads the referenced basedata objects for the ids set above, so the returned
					// object carries full references and not bare ids.
					BusinessDataServiceHelper.loadRefence(new DynamicObject[] { selectedObj }, itemType);
				}
			}
			return selectedObj;
		}
		return otherParam;
	}

	/**
	 * Caches a control's query result, unless the page has started a different query since this
	 * one began.
	 */
	@Override
	public void setReportTaskResult(String pageId, String ctrlId, ReportTaskResult result) {
		// A stale result is closed here, because it will never be cached or read, and the existing
		// cached entry is left as it is.
		if (isStopQuery(pageId)) {
			if (result != null) {
				result.close();
			}
			log.info("Query terminated, cache results do not updated");
			return;
		}
		// This must run before the put, because it reads the result still in the cache. After the
		// put the old result could no longer be handed to the new one.
		releaseLastResult(pageId, ctrlId, result);
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_RESULT, new DistributeCacheHAPolicy(true, true));
		// A null result is also written. Java serialization stores it as null, so
		// getReportTaskResult then returns null for this key.
		cache.put(REPORT_TASK_RESULT + pageId + ctrlId, toSerializedString(result));
		log.info("kd.bos.mvc.report.ReportCacheImpl.setReportTaskResult 添加缓存对象, pageId:{}, ctrlId:{}, resultId:{}",
				new Object[] { pageId, ctrlId, result == null ? null : result.getResultId() });
	}

	/**
	 * Returns a new deserialized copy on each call, or null when nothing is cached for this page
	 * and control.
	 */
	@Override
	public ReportTaskResult getReportTaskResult(String pageId, String ctrlId) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_RESULT, new DistributeCacheHAPolicy(true, true));
		String pageCacheJson = cache.get(REPORT_TASK_RESULT + pageId + ctrlId);
		if (pageCacheJson == null) {
			return null;
		}
		return (ReportTaskResult) fromSerializedString(pageCacheJson);
	}

	/**
	 * The tree model is stored as JSON per page. toJsonString is called a second time only to
	 * build the log line.
	 */
	public void setReportTreeModel(String pageId, TreeModel treeModel) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TREE_RESULT, new DistributeCacheHAPolicy(true, true));
		cache.put(REPORT_TREE_RESULT + pageId, SerializationUtils.toJsonString(treeModel));

		log.info("kd.bos.mvc.report.ReportCacheImpl.setReportTreeModel 添加缓存对象，key={}， value={}",
				REPORT_TREE_RESULT + pageId, SerializationUtils.toJsonString(treeModel));
	}

	@Override
	public TreeModel getReportTreeModel(String pageId) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TREE_RESULT, new DistributeCacheHAPolicy(true, true));
		String pageCacheJson = cache.get(REPORT_TREE_RESULT + pageId);
		if (pageCacheJson == null) {
			return null;
		}
		return SerializationUtils.fromJsonString(pageCacheJson, TreeModel.class);
	}

	/**
	 * When the page cache holds a scheduler taskId, progress is written to that task and the
	 * distributed cache is left untouched. Otherwise it is cached as a decimal string, for example
	 * 45 becomes "45".
	 */
	@Override
	public void setProgress(String pageId, int progress) {
		String taskId = getTaskId(pageId);
		if (StringUtils.isNotEmpty(taskId)) {
			ExecutorService.getInstance().getObjectFactory().getTaskDao().updateProgress(taskId, progress, null, null);
			return;
		}
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_PROGRESS, new DistributeCacheHAPolicy(true, true));
		cache.put(REPORT_TASK_PROGRESS + pageId, String.valueOf(progress));

		log.info("kd.bos.mvc.report.ReportCacheImpl.setProgress 添加缓存对象，key={}， value={}",
				REPORT_TASK_PROGRESS + pageId, String.valueOf(progress));
	}

	/**
	 * Reads the scheduled task's progress first. If there is no taskId, or the scheduler finds no
	 * such task, it falls back to the cached string, where a missing entry gives 0 and "45" gives
	 * 45.
	 */
	@Override
	public int getProgress(String pageId) {
		String taskId = getTaskId(pageId);
		if (StringUtils.isNotEmpty(taskId)) {
			TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
			if (taskInfo != null) {
				return taskInfo.getProgress();
			}
		}
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_PROGRESS, new DistributeCacheHAPolicy(true, true));
		String progress = cache.get(REPORT_TASK_PROGRESS + pageId);
		if (progress == null) {
			return 0;
		}
		return Integer.parseInt(progress);
	}

	/**
	 * Java-serializes the whole object graph and Base64-encodes the bytes so they can be stored as
	 * a string. Any failure, such as a non-serializable field, is rethrown as a RuntimeException.
	 */
	private String toSerializedString(Object obj) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream os = new ObjectOutputStream(out);
			os.writeObject(obj);
			return Base64.getEncoder().encodeToString(out.toByteArray());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reverses toSerializedString. Invalid Base64, a corrupt stream or a missing class all come
	 * back as a RuntimeException.
	 */
	private Object fromSerializedString(String s) {
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(Base64.getDecoder().decode(s));
			ObjectInputStream is = new ObjectInputStream(in);
			return is.readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Rebuilds the object from its entity id and the first JSON string in data, which is the only
	 * element toDynamicObjectJsonValue writes.
	 */
	private DynamicObject toDynamicObject(DynamicObjectJsonValue value) {
		DynamicObjectType type = EntityMetadataCache.getDataEntityType(value.getEntityId());
		DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(type);
		DcJsonSerializer jser = new DcJsonSerializer(binder);
		return (DynamicObject) jser.deserializeFromString(value.getData()[0], null);
	}

	/**
	 * Serializes every property, not only those stored in the database, and writes full locale
	 * values, so the rebuilt object keeps fields that exist only in memory and all language
	 * variants.
	 */
	private DynamicObjectJsonValue toDynamicObjectJsonValue(DynamicObject obj) {
		DynamicObjectType type = obj.getDynamicObjectType();
		DynamicObjectJsonValue val = new DynamicObjectJsonValue();
		val.setEntityId(type.getName());
		DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(type);
		DcJsonSerializer jser = new DcJsonSerializer(binder);
		jser.setIsLocaleValueFull(true);
		binder.setOnlyDbProperty(false);
		val.setData(new String[] { jser.serializeToString(obj, null) });
		return val;
	}

	/**
	 * Stores the progress type string per page. The getter returns null when none is set.
	 */
	@Override
	public void setProgressType(String pageId, String type) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_PROGRESS_TYPE, new DistributeCacheHAPolicy(true, true));
		cache.put(REPORT_TASK_PROGRESS_TYPE + pageId, type);

		log.info("kd.bos.mvc.report.ReportCacheImpl.setProgressType 添加缓存对象，key={}， value={}",
				REPORT_TASK_PROGRESS_TYPE + pageId, type);
	}

	@Override
	public String getProgressType(String pageId) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_PROGRESS_TYPE, new DistributeCacheHAPolicy(true, true));
		return cache.get(REPORT_TASK_PROGRESS_TYPE + pageId);
	}

	/**
	 * Stores the download URL per page. getDownloadUrl returns null until one is set and after
	 * clear.
	 */
	@Override
	public void setDownloadUrl(String pageId, String url) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_DOWNLOADURL, new DistributeCacheHAPolicy(true, true));
		cache.put(REPORT_TASK_DOWNLOADURL + pageId, url);

		log.info("kd.bos.mvc.report.ReportCacheImpl.setDownloadUrl 添加缓存对象，key={}， value={}",
				REPORT_TASK_DOWNLOADURL + pageId, url);
	}

	@Override
	public String getDownloadUrl(String pageId) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_DOWNLOADURL, new DistributeCacheHAPolicy(true, true));
		return cache.get(REPORT_TASK_DOWNLOADURL + pageId);
	}

	/**
	 * Removes all cached state for the page. Entries keyed by control (task parameters, result and
	 * result limit) are removed only for the given ctrlId, while page-level entries are removed
	 * for every control on the page.
	 */
	@Override
	public void clear(String pageId, String ctrlId) {
		log.info("kd.bos.mvc.report.ReportCacheImpl.clear, pageId:{}, ctrlId:{}", pageId, ctrlId);

		CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_PARAM, new DistributeCacheHAPolicy(true, true))
				.remove(REPORT_TASK_PARAM + pageId + ctrlId);
		CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_QUERY_PARAM, new DistributeCacheHAPolicy(true, true))
				.remove(REPORT_QUERY_PARAM + pageId);
		CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_RESULT, new DistributeCacheHAPolicy(true, true))
				.remove(REPORT_TASK_RESULT + pageId + ctrlId);
		CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TREE_RESULT, new DistributeCacheHAPolicy(true, true))
				.remove(REPORT_TREE_RESULT + pageId);
		CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_PROGRESS, new DistributeCacheHAPolicy(true, true))
				.remove(REPORT_TASK_PROGRESS + pageId);
		// The temp-files key is removed from the progress region, not from a region of its own.
		CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_PROGRESS, new DistributeCacheHAPolicy(true, true))
				.remove(REPORT_TEMP_FILES + pageId);
		CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_PROGRESS_TYPE, new DistributeCacheHAPolicy(true, true))
				.remove(REPORT_TASK_PROGRESS_TYPE + pageId);
		CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_DOWNLOADURL, new DistributeCacheHAPolicy(true, true))
				.remove(REPORT_TASK_DOWNLOADURL + pageId);
		CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_EXCEPTIONMSG, new DistributeCacheHAPolicy(true, true))
				.remove(REPORT_TASK_EXCEPTIONMSG + pageId);
		CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_LARGEDATA, new DistributeCacheHAPolicy(true, true))
				.remove(REPORT_TASK_LARGEDATA + pageId);
		CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_RESULT_LIMIT, new DistributeCacheHAPolicy(true, true))
				.remove(REPORT_RESULT_LIMIT + pageId + ctrlId);
		CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_MESSAGE, new DistributeCacheHAPolicy(true, true))
				.remove(REPORT_TASK_MESSAGE + pageId);
	}

	/**
	 * Drops only the page's query parameters, so the next getReportQueryParam returns an empty
	 * ReportQueryParam.
	 */
	public void clearReportQueryParam(String pageId) {
		CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_QUERY_PARAM, new DistributeCacheHAPolicy(true, true))
				.remove(REPORT_QUERY_PARAM + pageId);
	}

	/**
	 * Stores the exception as JSON under the page key, replacing any earlier one.
	 */
	public void setException(String pageId, ReportException exception) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_EXCEPTIONMSG, new DistributeCacheHAPolicy(true, true));
		String msg = SerializationUtils.toJsonString(exception);
		cache.put(REPORT_TASK_EXCEPTIONMSG + pageId, msg);

		log.info("kd.bos.mvc.report.ReportCacheImpl.setException 缓存错误信息，key={}， value={}",
				REPORT_TASK_EXCEPTIONMSG + pageId, msg);
	}

	/**
	 * Returns null when no exception is cached. Otherwise it parses the stored JSON into a new
	 * ReportException.
	 */
	@Override
	public ReportException getException(String pageId) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_EXCEPTIONMSG, new DistributeCacheHAPolicy(true, true));
		String exception = cache.get(REPORT_TASK_EXCEPTIONMSG + pageId);
		if (exception == null) {
			return null;
		}
		return SerializationUtils.fromJsonString(exception, ReportException.class);
	}

	/**
	 * Gives only the content text of the cached exception, or null when none is stored.
	 */
	@Override
	public String getExcptionMsg(String pageId) {
		ReportException exception = getException(pageId);
		if (exception != null) {
			return exception.getContent();
		}
		return null;
	}

	/**
	 * Wraps the plain text as an exception with the notification-message show type, so
	 * getException returns it too.
	 */
	public void setExceptionMsg(String pageId, String msg) {
		setException(pageId, new ReportException(ReportException.ShowType.SHOW_NOTIFICATION_MSG, msg));

		log.info("kd.bos.mvc.report.ReportCacheImpl.setExceptionMsg 添加缓存对象，key={}， value={}",
				REPORT_TASK_EXCEPTIONMSG + pageId, msg);
	}

	/**
	 * Removes only the page's exception entry and leaves the other state in place.
	 */
	@Override
	public void clearExceptionMsg(String pageId) {
		CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_EXCEPTIONMSG, new DistributeCacheHAPolicy(true, true))
				.remove(REPORT_TASK_EXCEPTIONMSG + pageId);
		log.info("kd.bos.mvc.report.ReportCacheImpl.clearExceptionMsg 清除缓存对象，key={}",
				REPORT_TASK_EXCEPTIONMSG + pageId);
	}

	/**
	 * A null message removes the cached entry instead of storing null, and the log then shows a
	 * null value.
	 */
	public void setMessage(String pageId, ReportMessage message) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_MESSAGE, new DistributeCacheHAPolicy(true, true));
		String msg = null;
		if (message != null) {
			msg = SerializationUtils.toJsonString(message);
			cache.put(REPORT_TASK_MESSAGE + pageId, msg);
		} else {
			cache.remove(REPORT_TASK_MESSAGE + pageId);
		}

		log.info("kd.bos.mvc.report.ReportCacheImpl.setMessage 缓存消息，key={}， value={}",
				REPORT_TASK_MESSAGE + pageId, msg);
	}

	/**
	 * Returns null when no message is cached. Otherwise it parses the stored JSON into a
	 * ReportMessage.
	 */
	public ReportMessage getMessage(String pageId) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_MESSAGE, new DistributeCacheHAPolicy(true, true));
		String message = cache.get(REPORT_TASK_MESSAGE + pageId);
		if (message == null) {
			return null;
		}
		return SerializationUtils.fromJsonString(message, ReportMessage.class);
	}

	/**
	 * A missing entry gives Boolean.parseBoolean(null), which is false, so pages default to not
	 * having large data.
	 */
	@Override
	public boolean isLargeData(String pageId) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_LARGEDATA, new DistributeCacheHAPolicy(true, true));
		return Boolean.parseBoolean(cache.get(REPORT_TASK_LARGEDATA + pageId));
	}

	/**
	 * Stored as the string "true" or "false", which isLargeData parses back.
	 */
	public void setLargeData(String pageId, boolean largeData) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_LARGEDATA, new DistributeCacheHAPolicy(true, true));
		cache.put(REPORT_TASK_LARGEDATA + pageId, String.valueOf(largeData));

		log.info("kd.bos.mvc.report.ReportCacheImpl.setLargeData 添加缓存对象，key={}， value={}",
				REPORT_TASK_LARGEDATA + pageId, String.valueOf(largeData));
	}

	/**
	 * A null limit removes the entry for this page and control, and the log then shows a null
	 * limit.
	 */
	@Override
	public void setReportResultLimit(String pageId, String ctrlId, ReportResultLimit limit) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_RESULT_LIMIT, new DistributeCacheHAPolicy(true, true));
		String cacheJson = null;
		if (limit == null) {
			cache.remove(REPORT_RESULT_LIMIT + pageId + ctrlId);
		} else {
			cacheJson = SerializationUtils.toJsonString(limit);
			cache.put(REPORT_RESULT_LIMIT + pageId + ctrlId, cacheJson);
		}

		log.info("kd.bos.mvc.report.ReportCacheImpl.setReportResultLimit 添加缓存对象，key={}， limit={}",
				REPORT_RESULT_LIMIT + pageId + ctrlId, cacheJson);
	}

	/**
	 * Returns null when no limit is cached for this page and control.
	 */
	@Override
	public ReportResultLimit getReportResultLimit(String pageId, String ctrlId) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_RESULT_LIMIT, new DistributeCacheHAPolicy(true, true));
		String pageCacheJson = cache.get(REPORT_RESULT_LIMIT + pageId + ctrlId);
		if (pageCacheJson == null) {
			return null;
		}
		return SerializationUtils.fromJsonString(pageCacheJson, ReportResultLimit.class);
	}

	/**
	 * Reads the scheduler task id from the current session's page cache. An empty or null value
	 * makes the progress methods use the distributed cache.
	 */
	private String getTaskId(String pageId) {
		IPageCache pageCache = SessionManager.getCurrent().getPageCache(pageId);
		return pageCache.get("taskId");
	}

	// True when the page has since started another query, so this result is stale.
	private boolean isStopQuery(String pageId) {
		// Any failure inside this check is logged and treated as not stale, so the result is still
		// cached.
		try {
			// Setting the JVM system property report.query.ignorecheck to true turns the staleness
			// check off.
			if (Boolean.getBoolean("report.query.ignorecheck")) {
				return false;
			}
			DistributeSessionlessCache pageCache = CacheFactory.getCommonCacheFactory()
					.getDistributeSessionlessCache("form-pagecache", new DistributeCacheHAPolicy(true, true));
			// Reads the page's current query id from the shared form page cache, where the key is
			// the account id, ".pagecache." and the pageId.
			String pageCacheKey = CacheKeyUtil.getAcctId() + ".pagecache." + pageId;
			String reportQueryId = (String) pageCache.get(pageCacheKey, "reportQueryId");
			Object currentPageId = ThreadCache.get("bos_reportQuery_pageId");
			// If any marker is missing, whether the page id or query id on this thread or the
			// page's stored query id, staleness cannot be judged and the result is accepted.
			if ((currentPageId == null) || (StringUtils.isEmpty(reportQueryId))
					|| (ThreadCache.get("reportQueryId") == null)) {
				return false;
			}
			// Fresh only when this thread ran the query for this same page with the id still
			// stored: a thread holding "q1" while the page holds "q2" counts as stale.
			if ((pageId.equals(currentPageId))
					&& (reportQueryId.equals(ThreadCache.get("reportQueryId")))) {
				return false;
			}
			return true;
		} catch (Exception e) {
			log.warn("isStopQuery error", e);
		}
		return false;
	}

	/**
	 * Passes the currently cached result to the new one through coverCacheResult. Errors are
	 * logged and swallowed so that caching the new result still goes ahead.
	 */
	private void releaseLastResult(String pageId, String ctrlId, ReportTaskResult result) {
		try {
			ReportTaskResult oldResult = getReportTaskResult(pageId, ctrlId);
			if ((result != null) && (oldResult != null)) {
				result.coverCacheResult(oldResult);
			}
		} catch (Exception e) {
			log.error("清除报表缓存报错", e);
		}
	}

}
