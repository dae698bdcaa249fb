// The host's "FormService", called through DispatchServiceHelper: opens page configs, runs a child's close
// callback on its parent page, releases a child page.
package kd.bos.standin;

import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.RootPageCache;

public class HostFormService {
	public Map<String, Object> createConfig(FormShowParameter showParameter) {
		return FormConfigFactory.createConfigInCurrentAppService(showParameter);
	}

	/**
	 * The callback goes to the parent view or the parent's plug-in of the callback's class, else to a
	 * new instance of that class; the parent's queued actions are returned.
	 */
	public List<Object> closeCallBack(CloseCallBackWraper wraper) throws ReflectiveOperationException {
		IFormView view = SessionManager.getCurrent().getView(wraper.getPageId());
		ClosedCallBackEvent e = new ClosedCallBackEvent(view, wraper.getCloseCallBack().getActionId(),
				wraper.getReturnData());
		String className = wraper.getCloseCallBack().getClassName();
		ICloseCallBack target = view instanceof ICloseCallBack && view.getClass().getName().equals(className)
				? (ICloseCallBack) view : null;
		for (IFormPlugin plugin : view.getService(FormViewPluginProxy.class).getPlugIns()) {
			if (plugin.getClass().getName().equals(className) && plugin instanceof ICloseCallBack) {
				target = (ICloseCallBack) plugin;
			}
		}
		if (target == null) {
			target = (ICloseCallBack) Class.forName(className).getDeclaredConstructor().newInstance();
		}
		target.closedCallBack(e);
		return view.getActionResult();
	}

	public void releaseRootChildrenPage(String pageId) {
		RootPageCache.clearPageCache(pageId);
	}
}
