// Stand-in for the host platform's in-JVM cache, kept in the host's one in-process store.
package kd.bos.cache;

import kd.bos.standin.HostStore;

public class LocalMemoryCache {
	private final String name;
	private final int timeout;

	public LocalMemoryCache(String name, int timeout) {
		this.name = name;
		this.timeout = timeout;
	}

	public void put(String key, Object value) {
		HostStore.put(name, key, value, timeout);
	}

	public Object get(String key) {
		return HostStore.get(name, key);
	}
}
