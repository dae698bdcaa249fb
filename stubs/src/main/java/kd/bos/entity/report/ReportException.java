// Stand-in for the host platform's report error kept in the report cache, with how to show it.
package kd.bos.entity.report;

public class ReportException {
	public enum ShowType {
		SHOW_NOTIFICATION_MSG, SHOW_ERROR_MESSAGE, SHOW_TIP_NOTIFICATION, SHOW_MESSAGE;

		/** The show type's name as the client knows it. */
		public String getType() {
			return name();
		}
	}

	private ShowType showType = ShowType.SHOW_NOTIFICATION_MSG;
	private String content;

	public ReportException() {
	}

	public ReportException(ShowType showType, String content) {
		this.showType = showType;
		this.content = content;
	}

	public ShowType getShowType() {
		return showType;
	}

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
