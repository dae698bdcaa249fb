// Stand-in for the host platform's scheduler entry: runs the job in this process.
package kd.bos.schedule.server;

import kd.bos.schedule.api.JobDispatcher;
import kd.bos.schedule.api.JobInfo;
import kd.bos.standin.HostScheduler;

public class JobDispatcherProxy implements JobDispatcher {
	@Override
	public String dispatch(JobInfo job) {
		return HostScheduler.dispatch(job);
	}
}
