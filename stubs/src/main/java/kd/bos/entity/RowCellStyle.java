// Stand-in for the host platform's colours of one grid row.
package kd.bos.entity;

import java.io.Serializable;

public class RowCellStyle implements Serializable {
	private static final long serialVersionUID = 1L;
	private int row;
	private Short foreGroundColor;
	private Short fondColor;

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public Short getForeGroundColor() {
		return foreGroundColor;
	}

	public void setForeGroundColor(Short foreGroundColor) {
		this.foreGroundColor = foreGroundColor;
	}

	public Short getFondColor() {
		return fondColor;
	}

	public void setFondColor(Short fondColor) {
		this.fondColor = fondColor;
	}
}
