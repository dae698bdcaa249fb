/*
 * Controller of a list page. It runs the page's calls like any form controller: loadData creates
 * the list form's own data and lets the list view update, which binds the grid.
 */
package kd.bos.mvc.list;

import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormController;

/**
 * 列表界面控制器
 */
public class ListController extends FormController {

	public ListController(IFormView view) {
		super(view);
	}
}
