// Stand-in for the host platform's holder of the report cache: the project's kd.bos.mvc.report.ReportCacheImpl, created by name.
package kd.bos.entity.report;

import kd.bos.mservice.report.ReportService;
import kd.bos.standin.HostServiceRegistry;

public class ReportCacheManager {
	private static final ReportCacheManager INSTANCE = new ReportCacheManager();

	private volatile IReportCache cache;

	static {
		HostServiceRegistry.register("ReportService", new ReportService());
	}

	public static ReportCacheManager getInstance() {
		return INSTANCE;
	}

	public IReportCache getCache() {
		if (cache == null) {
			synchronized (this) {
				if (cache == null) {
					try {
						cache = (IReportCache) Class.forName("kd.bos.mvc.report.ReportCacheImpl").getDeclaredConstructor().newInstance();
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return cache;
	}
}
