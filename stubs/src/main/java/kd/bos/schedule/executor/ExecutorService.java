// Stand-in for the host platform's schedule executor: its object factory gives the task record store.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.standin.HostScheduler;

public class ExecutorService {
	private static final ExecutorService INSTANCE = new ExecutorService();

	public static ExecutorService getInstance() {
		return INSTANCE;
	}

	public ExecutorService getObjectFactory() {
		return this;
	}

	public ExecutorService getTaskDao() {
		return this;
	}

	/** Records a task's progress (and its description and custom data) with the host scheduler. */
	public void updateProgress(String taskId, int progress, String desc, Map<String, Object> custData) {
		HostScheduler.feedback(taskId, progress, custData);
	}

	/** Merges the task's custom data into its record, keeping its progress. */
	public void updateCustomData(String taskId, Map<String, Object> custData) {
		HostScheduler.feedback(taskId, HostScheduler.progress(taskId), custData);
	}
}
