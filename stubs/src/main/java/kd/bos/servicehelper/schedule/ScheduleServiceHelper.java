// Stand-in for the host platform's schedule service: task records read from the host scheduler.
package kd.bos.servicehelper.schedule;

import kd.bos.schedule.api.TaskInfo;
import kd.bos.standin.HostScheduler;

public class ScheduleServiceHelper {
	/** The task's record, or null for a task the scheduler does not know. */
	public static TaskInfo queryTask(String taskId) {
		return HostScheduler.state(taskId) == null ? null : new TaskInfo(HostScheduler.progress(taskId));
	}
}
