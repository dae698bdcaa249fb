// Stand-in for the host platform's list page view contract.
package kd.bos.list;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
	String getBillFormId();

	IListModel getListModel();

	ListSelectedRowCollection getSelectedRows();

	/** Exports the list with an export template; the list view implements it. */
	void export(long templateId, boolean selectedFields);
}
