/*
 * The list page view of mobile lists. It is a list view with a mobile controller; being an
 * IMobileListView, its operations run with the option isStrict set to false. A mobile list that
 * set up no list context (a page of another tenant, whose calls are relayed there) has no entity
 * of its own and registers no grid listeners.
 */
package kd.bos.mvc.list;

import kd.bos.list.IMobileListView;
import kd.bos.mvc.form.FormController;
import kd.bos.script.annotations.KSObject;

/**
 * 移动端列表界面
 */
@KSObject
public class MobileListView extends ListView implements IMobileListView {

	@Override
	protected FormController createFormController() {
		return new MobileListController(this);
	}

	@Override
	public void registerListener() {
		if (this.getListModel().getDataEntityType() != null) {
			super.registerListener();
		}
	}
}
