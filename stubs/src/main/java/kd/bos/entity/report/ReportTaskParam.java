// Stand-in for the host platform's parameters of one report control's query task.
package kd.bos.entity.report;

import java.io.Serializable;

public class ReportTaskParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private ReportQueryParam queryParam;
	private Object otherParam;
	private boolean release;
	private String dataPlugin;

	public ReportTaskParam(ReportQueryParam queryParam, Object otherParam) {
		this.queryParam = queryParam;
		this.otherParam = otherParam;
	}

	public ReportQueryParam getQueryParam() {
		return queryParam;
	}

	public Object getOtherParam() {
		return otherParam;
	}

	public void setOtherParam(Object otherParam) {
		this.otherParam = otherParam;
	}

	/** The class name of the data plug-in of the control this task queries. */
	public String getDataPlugin() {
		return dataPlugin;
	}

	public void setDataPlugin(String dataPlugin) {
		this.dataPlugin = dataPlugin;
	}

	public boolean isRelease() {
		return release;
	}

	public void setRelease(boolean release) {
		this.release = release;
	}
}
