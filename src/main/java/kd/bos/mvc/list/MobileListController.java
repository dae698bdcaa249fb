/*
 * Controller of a mobile list page; it runs the page's calls as the list controller does.
 */
package kd.bos.mvc.list;

import kd.bos.form.IFormView;

/**
 * 移动端列表界面控制器
 */
public class MobileListController extends ListController {

	public MobileListController(IFormView view) {
		super(view);
	}
}
