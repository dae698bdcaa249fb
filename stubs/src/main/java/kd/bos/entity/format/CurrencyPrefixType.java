// Stand-in for the host platform's currency prefix kinds.
package kd.bos.entity.format;

public enum CurrencyPrefixType {
	CurrencySymbol("0"), CurrencyNumber("1"), CurrencyNone("2");

	private final String value;

	CurrencyPrefixType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
