// Stand-in for the host platform's scheduler message-queue route.
package kd.bos.schedule.server.queueManager;

public interface IScheduleMqRoute {
	boolean isBosCloud(String cloudId);
}
