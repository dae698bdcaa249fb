// Stand-in for the host platform's scheduler monitor; this host has no schedule queues to route.
package kd.bos.schedule.server.schedulecreator;

import kd.bos.schedule.server.queueManager.IScheduleMqRoute;

public class ScheduleMonitor {
	public static void registerMqroute(IScheduleMqRoute mqRoute) {
	}
}
