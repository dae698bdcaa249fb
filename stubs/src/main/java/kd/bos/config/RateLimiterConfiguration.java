// Stand-in for the host platform's rate-limit settings, read from system properties.
package kd.bos.config;

public class RateLimiterConfiguration {
	private static final RateLimiterConfiguration instance = new RateLimiterConfiguration();

	public static RateLimiterConfiguration get() {
		return instance;
	}

	/** Most live views one session may hold. */
	public int getViewCacheLimitCount() {
		return Integer.getInteger("bos.viewcache.limitcount", 1000);
	}

	/** Most rule actions one response may carry; -1 means no limit. */
	public int getRuleActionLimitCount() {
		return Integer.getInteger("clientview.ruleaction.limitcount", -1);
	}
}
