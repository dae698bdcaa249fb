// Stand-in for the host platform's form plug-in interface: the events a page raises to its plug-ins.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.OnGetControlArgs;

public interface IFormPlugin extends IDataModelChangeListener {
	void setView(IFormView view);

	default void initialize() {
	}

	default void registerListener(EventObject e) {
	}

	default void onGetControl(OnGetControlArgs e) {
	}

	default void beforeBindData(EventObject e) {
	}

	default void afterBindData(EventObject e) {
	}

	default void beforeClosed(BeforeClosedEvent e) {
	}

	default void pageRelease(EventObject e) {
	}
}
