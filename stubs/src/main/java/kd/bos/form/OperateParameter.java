// Stand-in for the host platform's operation source parameter.
package kd.bos.form;

public class OperateParameter {
	private String sourceName;
	private int sourceEvent;

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public int getSourceEvent() {
		return sourceEvent;
	}

	public void setSourceEvent(int sourceEvent) {
		this.sourceEvent = sourceEvent;
	}
}
