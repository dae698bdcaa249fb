// Stand-in for the host platform's bill layout schemes; the demo host assigns none, so no layout is switched.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.bill.BillLayoutParameter;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.form.IFormView;

public class BillLayoutScheme {
	private final BillLayoutParameter layoutValue;

	public BillLayoutScheme(IBillModel model, BillShowParameter showParameter, BillLayoutParameter layoutValue) {
		this.layoutValue = layoutValue;
	}

	/** The scheme assigned to the organization and bill type, or null. */
	public BillLayoutSchemeAssignEntity getLayoutScheme() {
		return null;
	}

	/** The show parameter of the form of the assigned layout, or null when none is assigned. */
	public BillShowParameter convertLayoutShowParameter(BillShowParameter showParameter, boolean billTypeHidden) {
		return null;
	}

	public void updateBillLayout(IFormView view, Long schemeId) {
	}

	public String getLayoutNumber() {
		return null;
	}

	public BillLayoutParameter getLayoutValue() {
		return layoutValue;
	}
}
