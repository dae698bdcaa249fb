// Stand-in for the host platform's distributed cache: plain values and hashes kept in the host's one in-process store.
package kd.bos.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.standin.HostStore;

public class DistributeSessionlessCache {
	private final String name;

	public DistributeSessionlessCache(String name) {
		this.name = name;
	}

	public void put(String key, String value) {
		HostStore.put(name, key, value, 0);
	}

	public void put(String key, String value, int timeout) {
		HostStore.put(name, key, value, timeout);
	}

	public void put(String key, String value, int timeout, TimeUnit unit) {
		HostStore.put(name, key, value, unit.toSeconds(timeout));
	}

	public void put(String key, String field, String value) {
		HostStore.hash(name, key, true).put(field, value);
	}

	public void put(String key, String field, String value, int timeout) {
		put(key, field, value, timeout, TimeUnit.SECONDS);
	}

	public void put(String key, String field, String value, int timeout, TimeUnit unit) {
		put(key, field, value);
		HostStore.expire(name, key, unit.toSeconds(timeout));
	}

	public void put(String key, Map<String, String> values, int timeout) {
		put(key, values, timeout, TimeUnit.SECONDS);
	}

	public void put(String key, Map<String, String> values, int timeout, TimeUnit unit) {
		HostStore.hash(name, key, true).putAll(values);
		HostStore.expire(name, key, unit.toSeconds(timeout));
	}

	public String get(String key) {
		Object value = HostStore.get(name, key);
		return value instanceof String ? (String) value : null;
	}

	public Object get(String key, String field) {
		Map<String, Object> hash = HostStore.hash(name, key, false);
		return hash == null ? null : hash.get(field);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map<String, String> getAll(String key) {
		Map<String, Object> hash = HostStore.hash(name, key, false);
		if (hash == null) {
			return new LinkedHashMap<>();
		}
		synchronized (hash) {
			return new LinkedHashMap(hash);
		}
	}

	public List<String> getKeys(String key) {
		return new ArrayList<>(getAll(key).keySet());
	}

	public boolean contains(String key) {
		return HostStore.get(name, key) != null;
	}

	public void remove(String key) {
		HostStore.remove(name, key);
	}

	public void remove(String key, String... fields) {
		Map<String, Object> hash = HostStore.hash(name, key, false);
		if (hash == null) {
			return;
		}
		for (String field : fields) {
			hash.remove(field);
		}
		if (fields.length == 0 || hash.isEmpty()) {
			HostStore.remove(name, key);
		}
	}

	public void expireAfter(String key, int timeout) {
		HostStore.expire(name, key, timeout);
	}
}
