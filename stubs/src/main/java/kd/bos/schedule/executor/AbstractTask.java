// Stand-in for the host platform's base of a scheduled task: the scheduler sets its task id and calls execute.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.standin.HostScheduler;

public abstract class AbstractTask {
	protected String taskId;

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/** Records the task's progress in percent and merges its custom data into the scheduler's record of this run. */
	public void feedbackProgress(int progress, String desc, Map<String, Object> customData) {
		HostScheduler.feedback(taskId, progress, customData);
	}

	/** Hands the task's result data to the scheduler's record of this run. */
	public void feedbackCustomdata(Map<String, Object> data) {
		HostScheduler.feedback(taskId, HostScheduler.progress(taskId), data);
	}

	/** Ends the run as stopped: the scheduler records it so instead of completed. */
	public void stop() {
		HostScheduler.stop(taskId);
	}

	public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;
}
