// Stand-in for the host platform's bill type service interface.
package kd.bos.base;

import kd.bos.form.IFormView;

public interface BillTypeApService {
	void updateViewByBillType(IFormView view);
}
