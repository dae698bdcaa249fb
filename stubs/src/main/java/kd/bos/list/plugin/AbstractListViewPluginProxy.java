// Stand-in for the host platform's relay of list grid events to list plug-ins.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.ListExpandEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.GetEntityTypeEventArgs;
import kd.bos.list.events.ListHyperLinkClickEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.list.events.SetCellFieldValueArgs;
import kd.bos.list.events.SetCellsDataEvent;

/**
 * Each fire method here has an empty body, so list plug-ins never receive these events, unlike the
 * platform's proxy, which hands each event to the form's plug-ins.
 */
public abstract class AbstractListViewPluginProxy extends FormViewPluginProxy {
	public void fireBeforeShowBill(BeforeShowBillFormEvent e) {
	}

	public void fireSetFilter(SetFilterEvent e) {
	}

	public void fireBeforeCreateListColumns(BeforeCreateListColumnsArgs args) {
	}

	public void fireBeforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
	}

	public void fireCellFieldValue(SetCellFieldValueArgs args) {
	}

	public void fireBeforePackageData(BeforePackageDataEvent e) {
	}

	public void firePackageData(PackageDataEvent e) {
	}

	public void fireSetCellsData(SetCellsDataEvent e) {
	}

	public void fireBillListGetEntityTypeListener(GetEntityTypeEventArgs e) {
	}

	public void fireListRowClick(ListRowClickEvent e) {
	}

	public void fireListRowFilter(ListRowFilterEvent e) {
	}

	public void fireListExpandClick(ListExpandEvent e) {
	}

	public void fireListHyperLinkClick(ListHyperLinkClickEvent e) {
	}

	public void fireToolbarItemClick() {
	}

	public void fireChat(EventObject e) {
	}
}
