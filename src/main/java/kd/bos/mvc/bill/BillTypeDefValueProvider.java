/*
 * Supplies field defaults from the bill type's field-control entries and falls back to
 * FormDefValueProvider for fields the type does not configure. The bill type id is resolved
 * lazily: first from the model's bill type field, then from the form's default type, otherwise 0.
 * The default map is loaded once per id and dropped when setBilltypePk changes the id.
 */
package kd.bos.mvc.bill;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.mvc.form.FormDefValueProvider;

public class BillTypeDefValueProvider extends FormDefValueProvider
{
	private IFormView view;
	private Long billtypePk;
	
	/**
	 * Cached defaults for the resolved type; null means they have not been loaded yet.
	 */
	Map<String, Object> defValueMap = null;
	
	
	public BillTypeDefValueProvider(IFormView view, Long billtypePk)
	{
		super(view);
		this.view = view;
		this.billtypePk = billtypePk;
	}

	public Long getBilltypePk()
	{
		// The id is resolved only once; 0L is stored when nothing is found, so later calls do not
		// query again. With no view, the result stays null.
		if (billtypePk == null)
		{
			if (view != null)
			{
				IDataModel model = view.getModel();
				if (model.getDataEntityType() instanceof BillEntityType)
				{
					String billType = ((BillEntityType) model.getDataEntityType()).getBillType();
					if (StringUtils.isNotBlank(billType))
					{
						Object billTypeObj = model.getValue(billType);
						if (billTypeObj instanceof DynamicObject)
						{
							if (((DynamicObject) billTypeObj).getPkValue() instanceof Long)
							{
								billtypePk = (Long) ((DynamicObject) billTypeObj).getPkValue();
							}
						}
					}
				}
				if (billtypePk == null)
				{
					billtypePk = BillTypeApHelper.getDefaultBillTypeId(view.getEntityId());
					if (billtypePk == null)
					{
						billtypePk = 0L;
					}
				}
			}
		}
		return billtypePk;
	}
	
	public void setBilltypePk(Long billtypePk) {
		Long oldBilltypePk = this.billtypePk;
		this.billtypePk = billtypePk;
		// For example, null and 0L count as equal, so the cached map is kept.
		if (!isLongEqualWithZeroAsNull(oldBilltypePk, billtypePk)) {
			defValueMap = null;
		}
	}

	
	/**
	 * 判断两个Long是否相等,Long相等的值为null时与0相等
	 * @param num1
	 * @param num2
	 * @return
	 */
	public static boolean isLongEqualWithZeroAsNull(Long num1, Long num2) {
		 // For example, (null, 0L) gives true and (5L, null) gives false.
		 return Long.compare(num1 == null ? 0L : num1, num2 == null ? 0L : num2) == 0;
	}

	protected Map<String, Object> getDefValueMap()
	{
		if (defValueMap == null)
		{
			Long billTypeId = getBilltypePk();
            // A null or 0 id gives an empty map, so every field falls back to the form defaults.
            if (billTypeId == null || 0 == Long.compare(0, billTypeId)) {
                defValueMap = new HashMap<>();
            } else {
                defValueMap = BillTypeApHelper.getBillTypeDefValue(billTypeId, view instanceof IMobileView);
            }

		}
		return defValueMap;
	}

	@Override
	public Object getDefValue(IFieldHandle fieldProp)
	{
		Object billTypeDefaultValue = getBillTypeDefaultValue(fieldProp);
		return billTypeDefaultValue != null ? billTypeDefaultValue : super.getDefValue(fieldProp);
	}

	@Override
	public FieldDefValue getDefValue2(IFieldHandle fieldProp) {
		// Returns null whenever the bill type supplies a value, so no form-level default
		// description competes with it.
		return getBillTypeDefaultValue(fieldProp) != null ? null : super.getDefValue2(fieldProp);
	}

	private Object getBillTypeDefaultValue(IFieldHandle fieldProp) {
		String key = "";
		Object defaultValue = null;
		if (fieldProp instanceof IDataEntityProperty) {
			key = ((IDataEntityProperty)fieldProp).getName();
		}
        Map<String, Object> defValueMap = getDefValueMap();
        // A boolean field accepts only "true" or "false", ignoring case; any other text falls back
        // to the form default. Other dynamic properties take the stored string unchanged.
        if (fieldProp instanceof BooleanProp) {
            Object defValue =defValueMap.get(key);
		    if (StringUtils.isNotBlank(defValue) && ("true".equalsIgnoreCase(defValue.toString()) || "false".equalsIgnoreCase(defValue.toString()))) {
		        defaultValue = Boolean.parseBoolean(defValue.toString());
		    }
		} else if (fieldProp instanceof DynamicProperty) {
		    if (StringUtils.isNotBlank(defValueMap.get(key))) {
		        defaultValue = defValueMap.get(key);
		    }
		}

        return defaultValue;
	}

}
