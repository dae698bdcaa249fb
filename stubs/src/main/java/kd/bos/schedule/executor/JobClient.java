// Stand-in for the host platform's scheduler client; this host runs no jobs yet, so no task id is given.
package kd.bos.schedule.executor;

import kd.bos.schedule.api.JobInfo;

public class JobClient {
	public static String dispatch(JobInfo job) {
		return null;
	}
}
