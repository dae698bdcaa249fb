// Stand-in for the host platform's cap on the rows a report result may show.
package kd.bos.entity.report;

public class ReportResultLimit {
	private int limitCount;

	public ReportResultLimit() {
	}

	public ReportResultLimit(int limitCount) {
		this.limitCount = limitCount;
	}

	public int getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(int limitCount) {
		this.limitCount = limitCount;
	}

	public boolean isExceedLimitCount(int count) {
		return limitCount > 0 && count > limitCount;
	}
}
