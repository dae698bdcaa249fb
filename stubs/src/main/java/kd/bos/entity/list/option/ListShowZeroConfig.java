// Stand-in for the host platform's settings of which number fields a list shows zero values for.
package kd.bos.entity.list.option;

public class ListShowZeroConfig {
	private boolean decimalFieldIsShowZero = true;
	private boolean priceFieldIsShowZero = true;
	private boolean qtyFieldIsShowZero = true;
	private boolean amountFieldIsShowZero = true;
	private boolean baseUnitQtyFieldIsShowZero = true;
	private boolean showZeroSystem;

	public boolean isDecimalFieldIsShowZero() {
		return decimalFieldIsShowZero;
	}

	public void setDecimalFieldIsShowZero(boolean value) {
		this.decimalFieldIsShowZero = value;
	}

	public boolean isPriceFieldIsShowZero() {
		return priceFieldIsShowZero;
	}

	public void setPriceFieldIsShowZero(boolean value) {
		this.priceFieldIsShowZero = value;
	}

	public boolean isQtyFieldIsShowZero() {
		return qtyFieldIsShowZero;
	}

	public void setQtyFieldIsShowZero(boolean value) {
		this.qtyFieldIsShowZero = value;
	}

	public boolean isAmountFieldIsShowZero() {
		return amountFieldIsShowZero;
	}

	public void setAmountFieldIsShowZero(boolean value) {
		this.amountFieldIsShowZero = value;
	}

	public boolean isBaseUnitQtyFieldIsShowZero() {
		return baseUnitQtyFieldIsShowZero;
	}

	public void setBaseUnitQtyFieldIsShowZero(boolean value) {
		this.baseUnitQtyFieldIsShowZero = value;
	}

	public boolean isShowZeroSystem() {
		return showZeroSystem;
	}

	public void setShowZeroSystem(boolean showZeroSystem) {
		this.showZeroSystem = showZeroSystem;
	}
}
