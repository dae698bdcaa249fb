// Stand-in for the host platform's cache factory: every cache it hands out lives in the host's one in-process store.
package kd.bos.cache;

public class CacheFactory {
	private static final CacheFactory common = new CacheFactory();
	private static final TempFileCache tempFiles = new TempFileCache();

	public static CacheFactory getCommonCacheFactory() {
		return common;
	}

	public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
		return new DistributeSessionlessCache(region);
	}

	public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo info) {
		return new LocalMemoryCache("local." + region + "." + type, info.getTimeout());
	}

	public TempFileCache getTempFileCache() {
		return tempFiles;
	}
}
