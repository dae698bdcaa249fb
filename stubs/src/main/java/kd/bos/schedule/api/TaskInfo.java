// Stand-in for the host platform's record of one scheduled task run.
package kd.bos.schedule.api;

public class TaskInfo {
	private final int progress;

	public TaskInfo(int progress) {
		this.progress = progress;
	}

	public int getProgress() {
		return progress;
	}
}
