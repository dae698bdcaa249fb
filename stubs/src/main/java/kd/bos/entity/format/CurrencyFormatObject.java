// Stand-in for the host platform's user currency format.
package kd.bos.entity.format;

import java.io.Serializable;

public class CurrencyFormatObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cnyShowPrefix;
	private String currPosFormat;
	private String negativeFormat;

	public String getCnyShowPrefix() {
		return cnyShowPrefix;
	}

	public void setCnyShowPrefix(String cnyShowPrefix) {
		this.cnyShowPrefix = cnyShowPrefix;
	}

	public String getCurrPosFormat() {
		return currPosFormat;
	}

	public void setCurrPosFormat(String currPosFormat) {
		this.currPosFormat = currPosFormat;
	}

	public String getNegativeFormat() {
		return negativeFormat;
	}

	public void setNegativeFormat(String negativeFormat) {
		this.negativeFormat = negativeFormat;
	}
}
