// Stand-in for the host platform's distributed-cache availability policy; the in-process store needs none.
package kd.bos.cache;

public class DistributeCacheHAPolicy {
	public DistributeCacheHAPolicy() {
	}

	public DistributeCacheHAPolicy(boolean localCache, boolean clearable) {
	}
}
