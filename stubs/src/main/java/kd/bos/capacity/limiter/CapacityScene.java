// Stand-in for the host platform's capacity-limit scene: a code, a name and a limit.
package kd.bos.capacity.limiter;

public class CapacityScene {
	private final String code;
	private final String name;
	private final int limit;
	private boolean messageAppend = true;

	public CapacityScene(String code, String name, int limit, boolean enable, boolean log, boolean throwable) {
		this.code = code;
		this.name = name;
		this.limit = limit;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getLimit() {
		return limit;
	}

	public boolean isMessageAppend() {
		return messageAppend;
	}

	public void setMessageAppend(boolean messageAppend) {
		this.messageAppend = messageAppend;
	}
}
