// Stand-in for the host platform's progress bar listener.
package kd.bos.form.control.events;

public interface ProgresssListener {
	default void onProgress(ProgressEvent evt) {
	}
}
