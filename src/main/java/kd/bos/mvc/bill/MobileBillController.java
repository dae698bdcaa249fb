/*
 * Controller of a mobile bill page: loads and runs the bill like BillController, and takes the
 * mobile client's answers (MobileClientCalls), which the mobile bill view stores and raises to its
 * plug-ins.
 */
package kd.bos.mvc.bill;

import kd.bos.mvc.form.MobileClientCalls;

/**
 * 移动端单据控制器
 */
public class MobileBillController extends BillController implements MobileClientCalls {

	public MobileBillController(MobileBillView view) {
		super(view);
	}
}
