/*
 * Records, per root page, the pages that listen to the root's timer: a hash in the shared page
 * cache under acctId + ".timerelapsed." + rootPageId whose fields are the listening page ids.
 */
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.entity.cache.CacheKeyUtil;

public class ListenTimerElapsedCache {

	private static final String TIMER_ELAPSED = ".timerelapsed.";

	private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("form-pagecache", new DistributeCacheHAPolicy(true, true));

	public static void addTimerElapsedListener(String rootPageId, String pageId) {
		cache.put(CacheKeyUtil.getAcctId() + TIMER_ELAPSED + rootPageId, pageId,
				String.valueOf(System.currentTimeMillis()), CacheKeyUtil.getPageCacheKeyTimeout());
	}

	public static List<String> getTimerElapsedListener(String rootPageId) {
		Map<String, String> pageIds = cache.getAll(CacheKeyUtil.getAcctId() + TIMER_ELAPSED + rootPageId);
		return pageIds == null ? new ArrayList<>(0) : new ArrayList<>(pageIds.keySet());
	}
}
