// Stand-in for the host platform's operation-log entry.
package kd.bos.log;

public class OpLogParameter {
	private final String text;

	public OpLogParameter(long orgId, String appId, String formId, String opKey, String opName, String opDescription,
			String result) {
		this.text = "org=" + orgId + " app=" + appId + " form=" + formId + " op=" + opKey + " " + opName + " "
				+ opDescription + ": " + result;
	}

	@Override
	public String toString() {
		return text;
	}
}
