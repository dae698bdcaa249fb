/*
 * Implements BillTypeApService by passing the view straight to
 * BillTypeApHelper.updateViewByBillType.
 */
package kd.bos.mvc.bill;

import kd.bos.base.BillTypeApService;
import kd.bos.form.IFormView;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class BillTypeApServiceImpl implements BillTypeApService {


	/**
	 * updateViewByBillType:根据单据类型修改视图(比如布局、控制属性,默认值放到BillTypeDefValueProvider里)
	 *    
	 * @param view
	 */
	 public void updateViewByBillType(IFormView view) {
		 BillTypeApHelper.updateViewByBillType(view);
	 }
}
