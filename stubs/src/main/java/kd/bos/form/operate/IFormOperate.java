// Stand-in for the host platform's form operation that opens a bill form.
package kd.bos.form.operate;

import java.util.function.Consumer;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;

public interface IFormOperate {
	void setViewBillFormId(String viewBillFormId);

	void addBeforeShowBillListener(Consumer<FormShowParameter> listener);

	void setCancelShowBill(boolean cancel);

	void setCloseCallBack(CloseCallBack closeCallBack);
}
