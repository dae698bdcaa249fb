// Stand-in for the host platform's per-page cache of list page rows.
package kd.bos.list.query;

public class PageRowCacheUtils {
	/** The grid whose rows are cached: the default bill list control. */
	public static String getControlKey() {
		return "billlistap";
	}

	/** This host keeps no page-row cache, so there is nothing to clear. */
	public static void clearPageRowcache(String pageId) {
	}
}
