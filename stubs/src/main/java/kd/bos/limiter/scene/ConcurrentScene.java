// Stand-in for the host platform's concurrency-limit scene.
package kd.bos.limiter.scene;

public class ConcurrentScene {
	private boolean singleUserLimit1;

	public boolean isSingleUserLimit1() {
		return singleUserLimit1;
	}

	public void setSingleUserLimit1(boolean singleUserLimit1) {
		this.singleUserLimit1 = singleUserLimit1;
	}
}
