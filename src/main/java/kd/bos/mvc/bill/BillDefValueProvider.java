/*
 * Default values of a bill page's fields: the bill type's configured defaults, falling back to the
 * form defaults (BillTypeDefValueProvider). The bill type is the one given, else the model's
 * DEFAULT_BILLTYPE_ID context variable (a list's or a switched bill type), else the bill's own or
 * the form's default type. The bill type field itself defaults to that type. The layout scheme id
 * names the layout the page was opened with.
 */
package kd.bos.mvc.bill;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.form.IFormView;

public class BillDefValueProvider extends BillTypeDefValueProvider {

	private IFormView view;
	private Long layoutSchemeId;
	private boolean billTypeGiven;

	public BillDefValueProvider(IFormView view, Long layoutSchemeId) {
		this(view, layoutSchemeId, null);
	}

	public BillDefValueProvider(IFormView view, Long layoutSchemeId, Long billTypeId) {
		super(view, billTypeId);
		this.view = view;
		this.layoutSchemeId = layoutSchemeId;
		this.billTypeGiven = billTypeId != null;
	}

	public Long getLayoutSchemeId() {
		return layoutSchemeId;
	}

	@Override
	public Long getBilltypePk() {
		if (!billTypeGiven && view != null) {
			Object defaultBillTypeId = view.getModel().getContextVariable("DEFAULT_BILLTYPE_ID");
			if (StringUtils.isNotBlank(defaultBillTypeId)) {
				billTypeGiven = true;
				setBilltypePk(Long.valueOf(defaultBillTypeId.toString()));
			}
		}
		return super.getBilltypePk();
	}

	@Override
	public Object getDefValue(IFieldHandle fieldProp) {
		if (fieldProp instanceof BillTypeProp) {
			Long billTypeId = getBilltypePk();
			return billTypeId == null || billTypeId == 0 ? null : billTypeId;
		}
		return super.getDefValue(fieldProp);
	}

	@Override
	public FieldDefValue getDefValue2(IFieldHandle fieldProp) {
		return fieldProp instanceof BillTypeProp ? null : super.getDefValue2(fieldProp);
	}
}
