/*
 * Per-page string key-value cache kept in memory and mirrored into a shared remote store under a
 * region key built from the account id and the page id. Writes go through immediately unless the
 * cache is in batch mode or commits are suspended. In that case changeSet, removedKeys and
 * changedCounter remember what is pending, and saveChanges pushes it all in one put and one
 * remove. The controlstates key and other big objects bypass the map and live in a second store
 * under the region key plus ".bo". Every put runs size limits through PageCacheLimiterService and
 * PageCacheLimitFlow, and PageCacheLimitFlow keeps a running size total.
 */
package kd.bos.mvc.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.cache.domain.DomainCacheFactory;
import kd.bos.cache.domain.PageCacheStorage;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.exception.KDBizException;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class PageCache implements IPageCache {

	private static final Log log = LogFactory.getLog(PageCache.class);
	private static final String LOG_PAGE_KEYS = "pageId:{}, key:{}";
	private static final String LOG_PAGE = "pageId:{}";
	private static final String SPAN_TYPE_PAGECACHE = "pagecache";
	private static final String TAG_PAGEID = "pageId";
	private static final String TAG_KEY = "key";
	private static final String TAG_VAL = "val";
	private static final String TAG_VALUES = "values";
	private String pageId;
	/**
	 * Account-scoped key for the remote store; see getRegionKey for its format.
	 */
	private String regionKey;
	/**
	 * Local copy of the remote entries, replaced wholesale by restore. It lets put skip unchanged
	 * values and lets get answer without a remote call. release sets it to null.
	 */
	private Map<String, String> cacheMap = new HashMap<>(16);
	/**
	 * Keys written locally whose values saveChanges will push; it writes exactly these keys.
	 */
	private Set<String> changeSet = new HashSet<>();
	/**
	 * Keys removed locally and still to be deleted remotely by saveChanges; a later single-key put
	 * of the same key takes it out again.
	 */
	private Set<String> removedKeys = new HashSet<>();
	/**
	 * When true, no ordinary write reaches the remote store until saveChanges is called
	 * explicitly, and resumeCommit also skips its flush.
	 */
	private boolean batchSave;
	/**
	 * Nesting depth of suspendCommit calls; remote commits are held back while it is above zero.
	 */
	private AtomicInteger suspendCounter = new AtomicInteger(0);
	/**
	 * Count of writes or removes held back. Nonzero tells resumeCommit there is something to
	 * flush.
	 */
	private AtomicInteger changedCounter = new AtomicInteger(0);
	// 缓存流量控制
	private PageCacheLimitFlow pageCacheLimitFlow = new PageCacheLimitFlow();

	/**
	 * The cache store holds ordinary entries; cacheBO holds big objects under regionKey plus
	 * ".bo".
	 */
	private static PageCacheStorage cache = DomainCacheFactory.getPageCache(false);
	private static PageCacheStorage cacheBO = DomainCacheFactory.getPageCache(true);

	/**
	 * 批量提交，由 saveChanges 写回远程
	 * @param pageId
	 * @param batchSave
	 */
	public PageCache(String pageId, boolean batchSave) {
		this(pageId);
		// Set after the delegated constructor has already restored and registered the cache.
		// restore writes nothing, so the mode applies to every later write.
		this.batchSave = batchSave;
	}

	public PageCache(String pageId) {
		this.pageId = pageId;
		// 如果已有此编号的视图，先写回旧视图的修改
		IPageCache existingCache = SessionManager.getCurrent().getPageCacheInMemory(pageId);
		if (existingCache != null) {
			// Flushing the old instance first means restore below reads its pending writes instead
			// of losing them.
			existingCache.saveChanges();
		}

		this.regionKey = getRegionKey(this.pageId);
		// Must follow the regionKey assignment so restore reads the right region. The instance is
		// registered in the session only after its map is loaded.
		this.restore();
		SessionManager.getCurrent().putPageCacheInMemory(this);
	}

	@Override
	public String getPageId() {
		return this.pageId;
	}

	public String getSessionId() {
		return RequestContext.get().getGlobalSessionId();
	}

	public static boolean existView(String pageId) {
		// Same key format as getRegionKey. Only the ordinary store is checked, not the big-object
		// store.
		String regionKey = CacheKeyUtil.getAcctId() + "." + SPAN_TYPE_PAGECACHE + "." + pageId;
		return cache.contains(regionKey);
	}

	@KSMethod
	@Override
	public void put(String keyName, String value) {
		// 链路追踪：打点、性能指标
		if (EntityTracer.isRealtime()) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PAGECACHE, "put", EntityTraceHint.getHintDisLinkAPM())) {
				// 追踪前端输入：pageId、key、val
				span.addTag(TAG_PAGEID, this.regionKey);
				span.addTag(TAG_KEY, keyName);
				span.addTag(TAG_VAL, value);
			}
		}

		// controlstates never enters cacheMap or changeSet. It is written to the big-object store
		// at once, regardless of batch mode or suspension.
		if ("controlstates".equals(keyName)) {
			// 视图状态是大对象
			putBigObject(keyName, value);
		} else {
			// A null value is treated as a removal of the key.
			if (value == null) {
				remove(keyName);
			} else {
				// An equal value short-circuits: no limit check, no remote write and no change
				// tracking take place.
				if (!value.equals(this.cacheMap.get(keyName))) {
					// 缓存数据限制
					Map<String, String> map = new HashMap<>(1);
					map.put(keyName, value);
					// The limit checks run before the remote write and the local map update.
					PageCacheLimiterService.limitSize(map);
					// 缓存流程控制
					pageCacheLimitFlow.execeedCacheLimitControl(map);

					// 写回远程
					commitCache(keyName, value);
					String old = this.cacheMap.put(keyName, value);
					if (old != null) {
						pageCacheLimitFlow.subPageCacheSize(old.length());
					}
					// 缓存大小统计
					pageCacheLimitFlow.addPageCacheSize(value.length());
					// 变更暂存器
					this.changeSet.add(keyName);
					// Cancels a pending removal of the same key, so saveChanges won't delete the
					// new value.
					this.removedKeys.remove(keyName);
				}
			}
		}
	}

	/**
	 * Unlike the single-key put, every entry is written and counted, even ones equal to the cached
	 * value, and controlstates is not routed to the big-object store.
	 */
	@KSMethod
	@Override
	public void put(Map<String, String> values) {
		// 链路追踪：打点、性能指标
		if (EntityTracer.isRealtime()) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PAGECACHE, "put", EntityTraceHint.getHintDisLinkAPM())) {
				span.addTag(TAG_PAGEID, this.regionKey);
				span.addLocaleTag(TAG_VALUES, values);
			}
		}
		
		// 缓存数据限制
		PageCacheLimiterService.limitSize(values);
		// 缓存流程控制
		pageCacheLimitFlow.execeedCacheLimitControl(values);
		batchCommitCache(values);
		for (String keyName : values.keySet()) {
			String old = this.cacheMap.get(keyName);
			if (old != null) {
				pageCacheLimitFlow.subPageCacheSize(old.length());
			}
		}
		this.cacheMap.putAll(values);
		// 缓存大小统计
		pageCacheLimitFlow.addPageCacheSize(values);
		this.changeSet.addAll(values.keySet());
		this.removedKeys.removeAll(values.keySet());
	}

	private void commitCache(String keyName, String value) {
		// When held back, only the counter moves. The caller still updates cacheMap and changeSet,
		// which is what saveChanges later flushes.
		if (this.batchSave || this.isSuspendCommit()) {
			this.recordChangeCount();
			return;
		}

		EntityTraceSpan span = null;
		try {
			if (EntityTracer.isRealtime()) {
				span = EntityTracer.create(SPAN_TYPE_PAGECACHE, "commitCache", new EntityTraceHint(false));
				span.addTag(TAG_PAGEID, this.regionKey);
				span.addTag(TAG_KEY, keyName);
				span.addLocaleTag(TAG_VAL, value);
			}
			// Each entry is stored with the page-cache timeout, counted in seconds.
			cache.put(this.regionKey, keyName, value, CacheKeyUtil.getPageCacheKeyTimeout(), TimeUnit.SECONDS);
		} finally {
			if (span != null) {
				span.close();
			}
		}
	}

	private void commitRemove(String keyName) {
		if (this.batchSave || this.isSuspendCommit()) {
			this.recordChangeCount();
			return;
		}
		EntityTraceSpan span = null;
		try {
			if (EntityTracer.isRealtime()) {
				span = EntityTracer.create(SPAN_TYPE_PAGECACHE, "commitRemove", new EntityTraceHint(false));
				span.addTag(TAG_PAGEID, this.regionKey);
				span.addTag(TAG_KEY, keyName);
			}
			cache.remove(this.regionKey, new String[] { keyName });
		} finally {
			if (span != null) {
				span.close();
			}
		}
	}

	private void batchCommitCache(Map<String, String> values) {
		if (this.batchSave || this.isSuspendCommit()) {
			this.recordChangeCount();
			return;
		}
		EntityTraceSpan span = null;
		try {
			if (EntityTracer.isRealtime()) {
				span = EntityTracer.create(SPAN_TYPE_PAGECACHE, "batchCommitCache", new EntityTraceHint(false));
				span.addTag(TAG_PAGEID, this.regionKey);
				span.addLocaleTag(TAG_VALUES, values);
			}
			cache.put(this.regionKey, values, CacheKeyUtil.getPageCacheKeyTimeout(), TimeUnit.SECONDS);
		} finally {
			if (span != null) {
				span.close();
			}
		}
	}

	@KSMethod
	@Override
	public String get(String keyName) {
		// controlstates is always read from the big-object store, never from cacheMap.
		if ("controlstates".equals(keyName)) {
			return this.getBigObject(keyName);
		}

		// No remote read happens here. The value is whatever restore loaded plus this instance's
		// own writes.
		String v = this.cacheMap.get(keyName);
		if (EntityTracer.isRealtime()) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PAGECACHE, "get", new EntityTraceHint(false))) {
				span.addTag(TAG_PAGEID, this.regionKey);
				span.addTag(TAG_KEY, keyName);
				span.addTag(TAG_VAL, v);
			}

		}
		return v;
	}

	@KSMethod
	@Override
	public void remove(String keyName) {
		if (EntityTracer.isRealtime()) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PAGECACHE, "remove", new EntityTraceHint(false))) {
				span.addTag(TAG_PAGEID, this.regionKey);
				span.addTag(TAG_KEY, keyName);
			}

		}
		commitRemove(keyName);
		// 移除原val比对缓存
		String remove = this.cacheMap.remove(keyName);
		if (remove != null) {
			pageCacheLimitFlow.subPageCacheSize(remove.length());
		}
		// A removed key must not be written back by saveChanges, so it leaves changeSet and joins
		// removedKeys.
		this.changeSet.remove(keyName);
		this.removedKeys.add(keyName);
	}

	@KSMethod
	public void batchRemove(List<String> keyNames) {
		if (EntityTracer.isRealtime()) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PAGECACHE, "batchRemove")) {
				span.addTag(TAG_PAGEID, this.regionKey);
				span.addLocaleTag(TAG_KEY, keyNames);
			}
		}
		// A null or empty list returns after the trace span and touches neither store.
		if (keyNames == null || keyNames.isEmpty()) {
			return;
		}

		batchCommitRemove(keyNames);
		// 移除原val比对缓存
		removeEntries(keyNames);

		this.changeSet.removeAll(keyNames);
		this.removedKeys.addAll(keyNames);
	}

	private void removeEntries(List<String> removeKeys) {
		// 缓存流量控制
		for (Iterator<String> iterator = this.cacheMap.keySet().iterator(); iterator.hasNext();) {
			String key = iterator.next();
			if (removeKeys.contains(key)) {
				String remove = this.cacheMap.get(key);
				iterator.remove();
				if (remove != null) {
					pageCacheLimitFlow.subPageCacheSize(remove.length());
				}
			}
		}
	}

	private void batchCommitRemove(List<String> keyNames) {
		if (this.batchSave || this.isSuspendCommit()) {
			this.recordChangeCount();
			return;
		}
		EntityTraceSpan span = null;
		try {
			if (EntityTracer.isRealtime()) {
				span = EntityTracer.create(SPAN_TYPE_PAGECACHE, "batchCommitRemove", new EntityTraceHint(false));
				span.addTag(TAG_PAGEID, this.regionKey);
				span.addLocaleTag(TAG_KEY, keyNames);
			}
			cache.remove(this.regionKey, keyNames.toArray(new String[keyNames.size()]));
		} finally {
			if (span != null) {
				span.close();
			}
		}
	}

	/**
	 * Replaces cacheMap with everything stored under regionKey. The size total is reset to zero
	 * and recomputed so it matches the loaded entries.
	 */
	private void restore() {
		EntityTraceSpan span = null;
		try {
			this.cacheMap = cache.getAll(this.regionKey);
			pageCacheLimitFlow.setPageCacheSize(0);
			pageCacheLimitFlow.addPageCacheSize(this.cacheMap);
			log.info("pageId:{}, result:{}", this.regionKey, this.cacheMap.keySet());
			if (EntityTracer.isRealtime()) {
				span = EntityTracer.create(SPAN_TYPE_PAGECACHE, "restore", new EntityTraceHint(false));
				span.addTag(TAG_PAGEID, this.regionKey);
				span.addLocaleTag(TAG_VALUES, this.cacheMap);
			}
		} finally {
			if (span != null) {
				span.close();
			}
		}
	}

	/**
	 * Flushes in two steps: all changed keys in one put, then all removed keys in one remove. Each
	 * set is cleared only after its remote call returns, so a call that throws leaves that set
	 * pending.
	 */
	@Override
	public void saveChanges() {
		EntityTraceSpan span = null;
		try {
			if (EntityTracer.isRealtime()) {
				span = EntityTracer.create(SPAN_TYPE_PAGECACHE, "saveChanges", new EntityTraceHint(false));
				span.addTag(TAG_PAGEID, this.regionKey);
			}
			if (!this.changeSet.isEmpty()) {
				Map<String, String> changes = new HashMap<>(16);
				for (String key : this.changeSet) {
					String val = cacheMap.get(key);

					// With tracing on, a changed key missing from cacheMap aborts the flush with a
					// KDBizException after the map, change set and key are reported.
					if (val == null && EntityTracer.isRealtime()) {
						KDBizException e = new KDBizException("cacheMap exsit null key。");
						Map<String, Object> tags = new HashMap<>(3);
						tags.put("cacheMap", cacheMap);
						tags.put("changeSet", changeSet);
						tags.put("key", key);
						EntityTracer.throwException(this.getClass().getSimpleName(), "saveChanges", null, e, tags);
						throw e;
					}
					changes.put(key, val);
				}
				cache.put(this.regionKey, changes, CacheKeyUtil.getPageCacheKeyTimeout());
				this.changeSet.clear();
				if (span != null) {
					span.addLocaleTag("changes", changes);
				}
			}
			if (!this.removedKeys.isEmpty()) {
				String[] keys = this.removedKeys.toArray(new String[0]);
				cache.remove(this.regionKey, keys);
				this.removedKeys.clear();
				if (span != null) {
					span.addLocaleTag("remove", keys);
				}
			}
			// Resetting the counter tells resumeCommit there is nothing left to flush.
			this.resetChangeCount();
		} finally {
			if (span != null) {
				span.close();
			}
		}
	}

	@SdkInternal
	public void release() {
		EntityTraceSpan span = null;
		try {
			if (EntityTracer.isRealtime()) {
				span = EntityTracer.create(SPAN_TYPE_PAGECACHE, "release", new EntityTraceHint(false));
				span.addTag(TAG_PAGEID, this.regionKey);
			}
			cache.remove(this.regionKey, new String[0]);
			cacheBO.remove(this.regionKey + ".bo", new String[0]);
			this.cacheMap = null;
			pageCacheLimitFlow.setPageCacheSize(0);
			log.info(LOG_PAGE, this.regionKey);
		} finally {
			if (span != null) {
				span.close();
			}
		}
	}

	@Override
	public void expireAfter(int timeout) {
		cache.expireAfter(this.regionKey, timeout);
	}

	/**
	 * Loads from the remote store only when cacheMap is null, for example after release. Otherwise
	 * it returns the live local map itself, so changes made through it bypass changeSet.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getAll() {
		if (this.cacheMap == null) {
			EntityTraceSpan span = null;
			try {
				if (EntityTracer.isRealtime()) {
					span = EntityTracer.create(SPAN_TYPE_PAGECACHE, "getAll", new EntityTraceHint(false));
				}
				this.cacheMap = cache.getAll(this.regionKey);
				pageCacheLimitFlow.setPageCacheSize(0);
				pageCacheLimitFlow.addPageCacheSize(this.cacheMap);
				if (span != null) {
					span.addTag(TAG_PAGEID, this.regionKey);
					span.addLocaleTag(TAG_VALUES, this.cacheMap);
				}
			} finally {
				if (span != null) {
					span.close();
				}
			}
		}
		return this.cacheMap;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String getBigObject(String keyName) {
		log.info(LOG_PAGE_KEYS, this.regionKey, keyName);
		return (String) cacheBO.get(this.regionKey + ".bo", keyName);
	}

	@Override
	public void putBigObject(String keyName, String value) {
		EntityTraceSpan span = null;
		try {
			if (EntityTracer.isRealtime()) {
				span = EntityTracer.create(SPAN_TYPE_PAGECACHE, "putBigObject");
				span.addTag(TAG_PAGEID, this.regionKey);
				span.addTag(TAG_KEY, keyName);
				span.addTag(TAG_VAL + ".length", String.valueOf(StringUtils.length(value)));
				span.addTag(TAG_VAL, value);
			}
			if (value == null) {
				removeBigObject(keyName);
			} else {
				// 缓存数据限制 视图大字段缓存长度限制
				PageCacheLimiterService.limitBigObjSize(value.length());
				cacheBO.put(this.regionKey + ".bo", keyName, value, CacheKeyUtil.getPageCacheKeyTimeout(), TimeUnit.SECONDS);

				log.debug(LOG_PAGE_KEYS, this.regionKey, keyName);
			}
		} finally {
			if (span != null) {
				span.close();
			}
		}
	}

	@Override
	public void removeBigObject(String keyName) {
		EntityTraceSpan span = null;
		try {
			if (EntityTracer.isRealtime()) {
				span = EntityTracer.create(SPAN_TYPE_PAGECACHE, "removeBigObject");
				span.addTag(TAG_PAGEID, this.regionKey);
				span.addTag(TAG_KEY, keyName);
			}
			cacheBO.remove(this.regionKey + ".bo", new String[] { keyName });
			log.info(LOG_PAGE_KEYS, this.regionKey, keyName);
		} finally {
			if (span != null) {
				span.close();
			}
		}
	}

	public boolean isSuspendCommit() {
		return this.suspendCounter.get() > 0;
	}

	@Override
	public void suspendCommit() {
		// Calls nest: each suspend needs a matching resume before commits go straight to the
		// remote store again.
		suspendCounter.getAndIncrement();
	}

	@Override
	public void resumeCommit() {
		// 恢复写远程
		suspendCounter.getAndDecrement();
		// 批量处理
		if (isChange() && !this.batchSave && !this.isSuspendCommit()) {
			// Held-back writes are flushed only if any were recorded. In batch mode the caller
			// must call saveChanges itself.
			this.saveChanges();
		}
	}

	/**
	 * Reads one key straight from the remote store for any page, without building a PageCache or
	 * loading its map.
	 */
	protected static Object getCacheValue(String pageId, String key) {
		final String regionKey = getRegionKey(pageId);
		return cache.get(regionKey, key);
	}

	private void recordChangeCount() {
		changedCounter.getAndIncrement();
	}

	private void resetChangeCount() {
		changedCounter.set(0);
	}

	private boolean isChange() {
		return changedCounter.get() > 0;
	}

	/**
	 * For example, account id 100 and page id p1 give "100.pagecache.p1".
	 */
	private static String getRegionKey(String pageId) {
		return CacheKeyUtil.getAcctId() + "." + SPAN_TYPE_PAGECACHE + "." + pageId;
	}
}
