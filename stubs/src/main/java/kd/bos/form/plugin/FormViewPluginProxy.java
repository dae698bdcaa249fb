// Stand-in for the host platform's form plug-in proxy: fans each page event out to the page's plug-ins.
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.OnGetControlArgs;

public class FormViewPluginProxy {
	private final List<IFormPlugin> plugIns = new ArrayList<>();
	private IFormView view;

	public List<IFormPlugin> getPlugIns() {
		return plugIns;
	}

	public void registerPlugins(List<? extends IFormPlugin> plugins) {
		plugIns.addAll(plugins);
	}

	public void registerPlugin(IFormPlugin plugin) {
		plugIns.add(plugin);
	}

	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
		fire(p -> p.setView(view));
	}

	/** Calls the action on every plug-in, in registration order. */
	protected void fire(Consumer<IFormPlugin> action) {
		for (IFormPlugin plugin : new ArrayList<>(plugIns)) {
			action.accept(plugin);
		}
	}

	public void fireInitialize() {
		fire(IFormPlugin::initialize);
	}

	public void initPluginManager(IFormView view) {
		EventObject e = new EventObject(view);
		fire(p -> p.registerListener(e));
	}

	public void fireOnGetControl(OnGetControlArgs e) {
		fire(p -> p.onGetControl(e));
	}

	public void fireBeforeBindData(EventObject e) {
		fire(p -> p.beforeBindData(e));
	}

	public void fireAfterBindData(EventObject e) {
		fire(p -> p.afterBindData(e));
	}

	public void fireBeforeClosed(BeforeClosedEvent e) {
		fire(p -> p.beforeClosed(e));
	}

	public void firePageRelease(EventObject e) {
		fire(p -> p.pageRelease(e));
	}
}
