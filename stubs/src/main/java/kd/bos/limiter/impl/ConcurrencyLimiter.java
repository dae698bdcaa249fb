// Stand-in for the host platform's concurrency limiter; with no scenes no user is locked.
package kd.bos.limiter.impl;

public class ConcurrencyLimiter {
	public static boolean isLockingUser(String sceneCode, String entityNumber) {
		return false;
	}
}
