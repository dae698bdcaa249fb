// Stand-in for the host platform's number format settings of grid rows: the host defines no rounding settings.
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.NumberPrecision;

public class NumberFormatProvider {
	public NumberFormatProvider(List<?> columns, DynamicObjectCollection rows) {
	}

	public NumberPrecision getFormatPrecision(String fieldKey, DynamicObject row) {
		return null;
	}
}
