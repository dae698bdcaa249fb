// Stand-in for the host platform's message a report query leaves for its page.
package kd.bos.entity.report;

public class ReportMessage {
	private String content;

	public ReportMessage() {
	}

	public ReportMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
