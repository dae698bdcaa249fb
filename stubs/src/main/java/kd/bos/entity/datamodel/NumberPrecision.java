// Stand-in for the host platform's number with its display precision.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;

import kd.bos.entity.format.FormatObject;

public class NumberPrecision {
	private final BigDecimal value;
	private int precision;
	private FormatObject formatObject;

	public NumberPrecision(BigDecimal value) {
		this.value = value;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public BigDecimal getResult() {
		return value;
	}

	public void setFormatObject(FormatObject formatObject) {
		this.formatObject = formatObject;
	}
}
