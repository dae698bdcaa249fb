// The host's analysis (Qing) service: asks the data provider plug-in of an open page for its meta and rows.
package kd.bos.standin;

import kd.bos.entity.qing.IQingDataProvider;
import kd.bos.entity.qing.QingData;
import kd.bos.entity.qing.QingMeta;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.SessionManager;

public class HostQingService {
	public static QingMeta getMeta(String pageId) {
		return provider(pageId).getMeta(pageId);
	}

	/** Rows startRow (1-based) .. startRow+limit-1. */
	public static QingData getData(String pageId, int startRow, int limit) {
		return provider(pageId).getData(pageId, startRow, limit);
	}

	private static IQingDataProvider provider(String pageId) {
		IFormView view = SessionManager.getCurrent().getView(pageId);
		if (view != null) {
			for (IFormPlugin plugin : view.getService(FormViewPluginProxy.class).getPlugIns()) {
				if (plugin instanceof IQingDataProvider) {
					return (IQingDataProvider) plugin;
				}
			}
		}
		throw new IllegalArgumentException("No analysis data provider on page " + pageId);
	}
}
