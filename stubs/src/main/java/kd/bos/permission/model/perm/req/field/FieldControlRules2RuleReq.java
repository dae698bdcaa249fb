// Stand-in for the host platform's request to turn field-permission rules into per-record rules.
package kd.bos.permission.model.perm.req.field;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.permission.api.FieldControlRules;

public class FieldControlRules2RuleReq {
	private final DynamicObjectCollection data;
	private final FieldControlRules fieldControlRules;

	public FieldControlRules2RuleReq(DynamicObjectCollection data, FieldControlRules fieldControlRules, String mainOrg,
			String dimension, String dataDimensionField) {
		this.data = data;
		this.fieldControlRules = fieldControlRules;
	}

	public DynamicObjectCollection getData() {
		return data;
	}

	public FieldControlRules getFieldControlRules() {
		return fieldControlRules;
	}
}
