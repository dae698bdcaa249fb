// Stand-in for the host platform's kinds of number fields whose zero values a list may show.
package kd.bos.entity.list.option;

public enum ListShowZeroType {
	DECIMALFIELD("decimalfield"), PRICEFIELD("pricefield"), QTYFIELD("qtyfield"), AMOUNTFIELD("amountfield"),
	BASEUNITQTYFIELD("baseunitqtyfield");

	private final String type;

	ListShowZeroType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
