// Stand-in for the host platform's page-cache storage: regions are hashes of the "form-pagecache" distributed cache.
package kd.bos.cache.domain;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.DistributeSessionlessCache;

public class PageCacheStorage {
	private final DistributeSessionlessCache cache = new DistributeSessionlessCache("form-pagecache");

	public void put(String region, String key, String value, int timeout, TimeUnit unit) {
		cache.put(region, key, value, timeout, unit);
	}

	public void put(String region, Map<String, String> values, int timeout) {
		cache.put(region, values, timeout);
	}

	public void put(String region, Map<String, String> values, int timeout, TimeUnit unit) {
		cache.put(region, values, timeout, unit);
	}

	public Object get(String region, String key) {
		return cache.get(region, key);
	}

	public Map<String, String> getAll(String region) {
		return cache.getAll(region);
	}

	/** Removes the keys; an empty array removes the whole region. */
	public void remove(String region, String[] keys) {
		cache.remove(region, keys);
	}

	public boolean contains(String region) {
		return cache.contains(region);
	}

	public void expireAfter(String region, int timeout) {
		cache.expireAfter(region, timeout);
	}
}
