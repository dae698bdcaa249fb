/*
 * One job a dispatcher queued: its task id and the group-by field it totals (blank for plain
 * totals).
 */
package kd.bos.mvc.list;

class DispatchResult {

	private final String taskId;

	private final String groupBy;

	DispatchResult(String taskId, String groupBy) {
		this.taskId = taskId;
		this.groupBy = groupBy;
	}

	String getTaskId() {
		return taskId;
	}

	String getGroupBy() {
		return groupBy;
	}
}
