// Stand-in for the host platform's domain cache factory: page caches share the "form-pagecache" store.
package kd.bos.cache.domain;

public class DomainCacheFactory {
	public static PageCacheStorage getPageCache(boolean bigObject) {
		return new PageCacheStorage();
	}
}
