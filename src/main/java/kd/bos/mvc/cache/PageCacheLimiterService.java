/*
 * Size limits of single page-cache writes: one value at most 5 MB of text, one big object at most
 * 10 MB.
 */
package kd.bos.mvc.cache;

import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class PageCacheLimiterService {

	private static final int MAX_VALUE_SIZE = 5 * 1024 * 1024;
	private static final int MAX_BIG_OBJECT_SIZE = 10 * 1024 * 1024;

	public static void limitSize(Map<String, String> values) {
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (entry.getValue() != null && entry.getValue().length() > MAX_VALUE_SIZE) {
				throw new KDException(new ErrorCode("bos.pageCacheLimit", "page cache value %s exceeds %s characters"),
						entry.getKey(), MAX_VALUE_SIZE);
			}
		}
	}

	public static void limitBigObjSize(int size) {
		if (size > MAX_BIG_OBJECT_SIZE) {
			throw new KDException(new ErrorCode("bos.pageCacheLimit", "page cache big object exceeds %s characters"),
					MAX_BIG_OBJECT_SIZE);
		}
	}
}
