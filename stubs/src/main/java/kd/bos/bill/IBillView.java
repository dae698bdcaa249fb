// Stand-in for the host platform's bill view interface.
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {
	void updateViewStatus();
}
