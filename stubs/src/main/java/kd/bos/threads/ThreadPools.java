// Stand-in for the host platform's thread pools: daemon JDK pools whose tasks carry the caller's request context.
package kd.bos.threads;

import java.util.concurrent.Executors;

import kd.bos.context.RequestContext;

public class ThreadPools {
	private static final ThreadPool once = newFixedThreadPool("once", 4);

	public static ThreadPool newFixedThreadPool(String name, int size) {
		return new ThreadPool(Executors.newFixedThreadPool(size, r -> {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			return t;
		}));
	}

	public static void executeOnceIncludeRequestContext(String name, Runnable task) {
		once.execute(task, RequestContext.get());
	}
}
