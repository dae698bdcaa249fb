// Stand-in for the host platform's scheduler client: the host scheduler runs the job in this process.
package kd.bos.schedule.executor;

import kd.bos.schedule.api.JobInfo;
import kd.bos.standin.HostScheduler;

public class JobClient {
	public static String dispatch(JobInfo job) {
		return HostScheduler.dispatch(job);
	}
}
