// Stand-in for the host platform's time-of-day field property (seconds of the day).
package kd.bos.entity.property;

public class TimeProp extends FieldProp {
	private static final long serialVersionUID = 1L;

	public TimeProp() {
		super(Integer.class);
	}
}
