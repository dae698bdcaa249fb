// Stand-in for the host platform's read/write-splitting switch: one scope per thread.
package kd.bos.db.splittingread;

public class RW {
	static final ThreadLocal<RWContext> current = new ThreadLocal<>();

	public boolean hasExist() {
		return current.get() != null;
	}

	public RWContext create(RWScenes scene, String entityName) {
		RWContext context = new RWContext();
		current.set(context);
		return context;
	}
}
