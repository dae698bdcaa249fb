// Stand-in for the host platform's capacity limiter: a count above a scene's limit fails.
package kd.bos.capacity.limiter;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class CapacityLimiter {
	public static void limit(CapacityScene scene, int count, String message) {
		if (scene.getLimit() >= 0 && count > scene.getLimit()) {
			String text = scene.isMessageAppend() ? scene.getName() + " (" + scene.getLimit() + ") " + message : message;
			throw new KDException(new ErrorCode(scene.getCode(), text));
		}
	}
}
