// Stand-in for the host platform's interface that queues a scheduler job.
package kd.bos.schedule.api;

public interface JobDispatcher {
	String dispatch(JobInfo job);
}
