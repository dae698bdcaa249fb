// Stand-in for the host platform's thread pool: each task runs on the request context it was given.
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

public class ThreadPool {
	private final ExecutorService executor;

	public ThreadPool(ExecutorService executor) {
		this.executor = executor;
	}

	public <T> Future<T> submit(Callable<T> task, RequestContext context) {
		return executor.submit(() -> {
			RequestContext.set(context);
			try {
				return task.call();
			} finally {
				RequestContext.remove();
			}
		});
	}

	public Future<?> execute(Runnable task, RequestContext context) {
		return submit(() -> {
			task.run();
			return null;
		}, context);
	}
}
