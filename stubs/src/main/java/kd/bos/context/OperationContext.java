// Stand-in for the host platform's per-thread operation context.
package kd.bos.context;

public class OperationContext {
	private static final ThreadLocal<OperationContext> current = ThreadLocal.withInitial(OperationContext::new);

	private String opMethod;

	public static OperationContext get() {
		return current.get();
	}

	public String getOpMethod() {
		return opMethod;
	}

	public void setOpMethod(String opMethod) {
		this.opMethod = opMethod;
	}
}
