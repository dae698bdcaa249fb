// Stand-in for the host platform's bill entity type: a main entity with bill number, status and type fields.
package kd.bos.entity;

import java.util.Map;

import kd.bos.entity.property.MainOrgProp;

public class BillEntityType extends MainEntityType {
	private static final long serialVersionUID = 1L;

	public BillEntityType(String name, Map<String, Object> meta) {
		super(name, meta);
	}

	public String getBillNo() {
		return fieldOfType("billno");
	}

	public String getBillStatus() {
		return fieldOfType("billstatus");
	}

	public String getBillType() {
		return fieldOfType("billtype");
	}

	public MainOrgProp getMainOrgProperty() {
		return getMainOrg() == null ? null : (MainOrgProp) findProperty(getMainOrg());
	}
}
