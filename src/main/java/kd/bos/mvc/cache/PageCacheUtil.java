/*
 * Reads a page's owner user id from the remote page cache under the key bos_user_id_ followed by
 * the page id.
 */
package kd.bos.mvc.cache;

public class PageCacheUtil {

	public static Object getPageOwnerUserId(String pageId) {
		String cacheUserKey = String.format("bos_user_id_%s", pageId);

		return PageCache.getCacheValue(pageId, cacheUserKey);
	}
}
