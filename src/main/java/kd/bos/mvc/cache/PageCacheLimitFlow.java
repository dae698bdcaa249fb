/*
 * Keeps the running size, in characters, of one page cache and refuses a write that would take it
 * past the page limit (20 MB of text).
 */
package kd.bos.mvc.cache;

import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class PageCacheLimitFlow {

	private static final long MAX_PAGE_CACHE_SIZE = 20L * 1024 * 1024;

	private long pageCacheSize = 0;

	public void execeedCacheLimitControl(Map<String, String> values) {
		if (pageCacheSize + sizeOf(values) > MAX_PAGE_CACHE_SIZE) {
			throw new KDException(new ErrorCode("bos.pageCacheLimit", "page cache exceeds %s characters"),
					MAX_PAGE_CACHE_SIZE);
		}
	}

	public void addPageCacheSize(int size) {
		pageCacheSize += size;
	}

	public void addPageCacheSize(Map<String, String> values) {
		pageCacheSize += sizeOf(values);
	}

	public void subPageCacheSize(int size) {
		pageCacheSize = Math.max(0, pageCacheSize - size);
	}

	public void setPageCacheSize(int size) {
		pageCacheSize = size;
	}

	private static long sizeOf(Map<String, String> values) {
		long size = 0;
		for (String value : values.values()) {
			size += value == null ? 0 : value.length();
		}
		return size;
	}
}
