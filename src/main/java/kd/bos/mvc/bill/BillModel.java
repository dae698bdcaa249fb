/*
 * The data model of a bill page: a FormDataModel that reads a stored record by primary key
 * (load), copies one into a new record (copy) and pre-fills new data from the context variables
 * the bill controller and view set: SELECT_ORG_ID for the main organization, DEFAULT_BILLTYPE_ID
 * for the bill type, and "<field>_id" (a list's filter value) for a basedata field. A basedata
 * field keeps the referenced record, read from its primary key.
 */
package kd.bos.mvc.bill;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.mvc.form.FormDataModel;

public class BillModel extends FormDataModel implements IBillModel {

	private static final String SELECT_ORG_ID = "SELECT_ORG_ID";
	private static final String DEFAULT_BILLTYPE_ID = "DEFAULT_BILLTYPE_ID";

	private Object pkValue;

	public BillModel(String entityName, String pageId, Map<Class<?>, Object> services, String appId,
			String permissionItem) {
		super(entityName, pageId, services, appId, permissionItem);
	}

	@Override
	public void setPKValue(Object pkValue) {
		this.pkValue = pkValue;
	}

	/**
	 * The primary key of the data shown, else the one set for the next load.
	 */
	public Object getPKValue() {
		DynamicObject dataEntity = getDataEntity();
		return dataEntity != null && dataEntity.getPkValue() != null ? dataEntity.getPkValue() : pkValue;
	}

	/**
	 * Reads the stored record; a key with no record raises bos.orm.read.dataNotExist.
	 */
	@Override
	public void load(Object pkValue) {
		setPKValue(pkValue);
		setDataEntity(read(pkValue));
	}

	/**
	 * New data holding the values of the stored record, except its primary keys, bill number and
	 * status, which take their new-data values. Entry rows without any value are left out unless
	 * copyEmptyRow is set.
	 */
	public void copy(Object pkValue, boolean copyRelateEntity, boolean copyEmptyRow) {
		DynamicObject source = read(pkValue);
		DynamicObject target = createNewData();
		BillEntityType type = (BillEntityType) getDataEntityType();
		copyValues(source, target, type.getBillNo(), type.getBillStatus(), copyEmptyRow);
	}

	private DynamicObject read(Object pkValue) {
		DynamicObject dataEntity = BusinessDataReader.read(pkValue, getDataEntityType(), true);
		if (dataEntity == null) {
			throw new KDException(new ErrorCode("bos.orm.read.dataNotExist", "The record %s of %s does not exist."),
					pkValue, getDataEntityType().getName());
		}
		return dataEntity;
	}

	private static void copyValues(DynamicObject source, DynamicObject target, String billNo, String billStatus,
			boolean copyEmptyRow) {
		for (IDataEntityProperty property : source.getDynamicObjectType().getProperties()) {
			String name = property.getName();
			if (name.equals(billNo) || name.equals(billStatus)
					|| property instanceof ISimpleProperty && ((ISimpleProperty) property).isPrimaryKey()) {
				continue;
			}
			if (property instanceof EntryProp) {
				DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
				rows.clear();
				for (DynamicObject row : source.getDynamicObjectCollection(name)) {
					DynamicObject copy = new DynamicObject(((EntryProp) property).getItemType());
					copyValues(row, copy, null, null, copyEmptyRow);
					if (copyEmptyRow || !isEmptyRow(copy)) {
						rows.add(copy);
					}
				}
			} else {
				target.set(name, source.get(name));
			}
		}
	}

	private static boolean isEmptyRow(DynamicObject row) {
		for (IDataEntityProperty property : row.getDynamicObjectType().getProperties()) {
			if (row.get(property.getName()) != null) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected Object getInitialValue(IDataEntityProperty property) {
		Object value = super.getInitialValue(property);
		if (value == null && property instanceof MainOrgProp) {
			value = getContextVariable(SELECT_ORG_ID);
		}
		if (value == null && property instanceof BillTypeProp) {
			value = getContextVariable(DEFAULT_BILLTYPE_ID);
		}
		if (value == null && property instanceof BasedataProp) {
			value = getContextVariable(property.getName() + "_id");
		}
		return value;
	}

	/**
	 * A basedata field takes the referenced record for a primary key (or for a record read back
	 * from the page cache); a date field also takes "yyyy-MM-dd" text.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected Object convertValue(IDataEntityProperty property, Object value) {
		if (property instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
			Object pk = value instanceof Map ? ((Map<String, Object>) value).get("id") : value;
			if (StringUtils.isBlank(pk)) {
				return null;
			}
			MainEntityType refType = (MainEntityType) ((BasedataProp) property).getDynamicComplexPropertyType();
			return BusinessDataReader.loadFromCache(new Object[] { pk }, refType).get(pk);
		}
		if (property.getPropertyType() == Date.class && value instanceof String) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd").parse((String) value);
			} catch (ParseException e) {
				throw new IllegalArgumentException(property.getName() + ": " + value, e);
			}
		}
		return super.convertValue(property, value);
	}
}
