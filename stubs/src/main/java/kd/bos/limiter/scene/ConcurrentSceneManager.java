// Stand-in for the host platform's concurrency scenes; this host defines none.
package kd.bos.limiter.scene;

public class ConcurrentSceneManager {
	public static ConcurrentScene getScene(String sceneCode) {
		return null;
	}
}
