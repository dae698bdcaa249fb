// Stand-in for the host platform's progress bar control: the browser polls it and its listeners report progress.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {
	private final List<ProgresssListener> progressListeners = new ArrayList<>();

	public void addProgressListener(ProgresssListener listener) {
		progressListeners.add(listener);
	}

	/** Asks the listeners for the current progress (the browser's poll). */
	public void onProgress() {
		ProgressEvent e = new ProgressEvent(this);
		for (ProgresssListener listener : progressListeners) {
			listener.onProgress(e);
		}
		getClientViewProxy().setFieldProperty(key, "percent", e.getProgress());
	}

	public void start() {
		getClientViewProxy().invokeControlMethod(key, "start");
	}

	public void stop() {
		getClientViewProxy().invokeControlMethod(key, "stop");
	}
}
