// The host's scheduler: runs each dispatched job's AbstractTask on a thread pool in this process and keeps its state.
package kd.bos.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.AbstractTask;

public class HostScheduler {
	private static final Log log = LogFactory.getLog(HostScheduler.class);
	private static final ExecutorService POOL = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "host-scheduler");
		t.setDaemon(true);
		return t;
	});
	/** Task id -> SCHEDULED, RUNNING, COMPLETED or FAILED. */
	private static final Map<String, String> STATES = new ConcurrentHashMap<>();
	/** Task id -> progress in percent (100 once completed) and the custom data the task fed back. */
	private static final Map<String, Integer> PROGRESS = new ConcurrentHashMap<>();
	private static final Map<String, Map<String, Object>> CUSTOM_DATA = new ConcurrentHashMap<>();

	/** Queues the job's task class for the dispatching user and returns the task id. */
	public static String dispatch(JobInfo job) {
		String taskId = job.getTaskId() != null ? job.getTaskId() : String.valueOf(DB.genGlobalLongId());
		RequestContext ctx = new RequestContext();
		ctx.setUserId(RequestContext.get().getUserId());
		ctx.setOrgId(RequestContext.get().getOrgId());
		STATES.put(taskId, "SCHEDULED");
		POOL.execute(() -> {
			RequestContext.set(ctx);
			STATES.put(taskId, "RUNNING");
			try {
				AbstractTask task = (AbstractTask) Class.forName(job.getTaskClassname()).getDeclaredConstructor().newInstance();
				task.setTaskId(taskId);
				task.execute(ctx, job.getParams());
				STATES.replace(taskId, "RUNNING", "COMPLETED");
				PROGRESS.put(taskId, 100);
			} catch (Exception | Error e) {
				log.error("task " + taskId + " of " + job.getTaskClassname() + " failed", e);
				STATES.put(taskId, "FAILED");
			} finally {
				SessionManager.reset();
				RequestContext.remove();
			}
		});
		return taskId;
	}

	/** Records the task's progress and merges its custom data. */
	public static void feedback(String taskId, int progress, Map<String, Object> customData) {
		PROGRESS.put(taskId, progress);
		if (customData != null) {
			CUSTOM_DATA.computeIfAbsent(taskId, k -> java.util.Collections.synchronizedMap(new java.util.HashMap<>())).putAll(customData);
		}
	}

	/** Marks a running task as stopped by itself. */
	public static void stop(String taskId) {
		STATES.put(taskId, "STOPPED");
	}

	public static int progress(String taskId) {
		return PROGRESS.getOrDefault(taskId, 0);
	}

	/** The custom data the task fed back, or null. */
	public static Map<String, Object> customData(String taskId) {
		return CUSTOM_DATA.get(taskId);
	}

	/** The task's state, or null for an unknown task. */
	public static String state(String taskId) {
		return STATES.get(taskId);
	}
}
