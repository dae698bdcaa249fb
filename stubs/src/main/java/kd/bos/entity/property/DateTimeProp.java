// Stand-in for the host platform's date-time field property.
package kd.bos.entity.property;

import java.util.Date;

public class DateTimeProp extends FieldProp {
	private static final long serialVersionUID = 1L;

	public DateTimeProp() {
		super(Date.class);
	}
}
