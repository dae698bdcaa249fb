// Stand-in for the host platform's user number/currency format.
package kd.bos.entity.format;

import java.io.Serializable;

public class FormatObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private CurrencyFormatObject currencyFormat;

	public CurrencyFormatObject getCurrencyFormat() {
		return currencyFormat;
	}

	public void setCurrencyFormat(CurrencyFormatObject currencyFormat) {
		this.currencyFormat = currencyFormat;
	}
}
