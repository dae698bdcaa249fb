// Stand-in for the host platform's grid data column.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public interface IColumn extends IBaseColumn {
	String getFieldKey();

	LocaleString getCaption();

	LocaleString getWidth();

	boolean isHide();

	boolean isPicture();

	Object getValue(DynamicObject row, NumberFormatProvider numberFormatProvider);
}
