// Stand-in for the host platform's flex field editor interface.
package kd.bos.form.flex;

import kd.bos.form.control.Control;

public interface IFlexEdit {
	Control getFlexControl(String key);

	Control getFlexControl(String key, int row);
}
