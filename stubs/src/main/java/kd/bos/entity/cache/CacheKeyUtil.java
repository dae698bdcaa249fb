// Stand-in for the host platform's cache key helpers: the account id of the request and the page-cache timeout.
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

public class CacheKeyUtil {
	/** Seconds a page cache entry lives without a refresh. */
	private static final int PAGE_CACHE_TIMEOUT = 3600;

	public static String getAcctId() {
		return RequestContext.get().getAccountId();
	}

	public static int getPageCacheKeyTimeout() {
		return PAGE_CACHE_TIMEOUT;
	}
}
