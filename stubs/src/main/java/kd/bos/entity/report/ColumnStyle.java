// Stand-in for the host platform's cell style of a report column.
package kd.bos.entity.report;

import java.io.Serializable;

public class ColumnStyle implements Serializable {
	private static final long serialVersionUID = 1L;

	private String backColor;
	private String textAlign;

	public String getBackColor() {
		return backColor;
	}

	public void setBackColor(String backColor) {
		this.backColor = backColor;
	}

	public String getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}
}
