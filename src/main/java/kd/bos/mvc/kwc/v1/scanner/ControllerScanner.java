/*
 * Builds handler mappings by running every IConfigReader. scan creates a fresh HandlerMapping that
 * each reader's public pass fills, and scanAndRegister publishes it to RequestDispatcher. The
 * private-pass methods change a mapping the caller already holds. Each reader runs in its own try
 * block, so a RuntimeException from one reader is logged and traced while the others still run.
 */
package kd.bos.mvc.kwc.v1.scanner;

import java.util.List;

import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.kwc.v1.handler.HandlerMapping;
import kd.bos.mvc.kwc.v1.handler.RequestDispatcher;

public class ControllerScanner {
	private static final Log log = LogFactory.getLog(ControllerScanner.class);
	/**
	 * Counts scan calls across all instances; only repeat scans, with a count above 1, are tagged
	 * on the trace.
	 */
	private static long scanCount = 0;

	/**
	 * 扫描并注册控制器
	 */
	public void scanAndRegister() {
		HandlerMapping handlerMapping = scan();
		RequestDispatcher.setHandlerMapping(handlerMapping);
	}

	/**
	 * Returns a new mapping on every call and reuses nothing from a previous scan.
	 */
	public HandlerMapping scan() {

		try (EntityTraceSpan spanRoot = EntityTracer.create("kwc", "ControllerScanner.scan");) {
			long startTime = System.currentTimeMillis();
			scanCount++;
			if (scanCount > 1) {
				spanRoot.addLocaleTag("scan.count", scanCount);
			}

			HandlerMapping handlerMapping = new HandlerMapping();

			List<IConfigReader> configReaders = IConfigReader.getConfigReaders();
			for (IConfigReader configReader : configReaders) {// 先处理公共类,里面实现类根本不一样,需要区分处理
				try (EntityTraceSpan span = EntityTracer
						.create("kwc", configReader.getClass().getSimpleName() + ".scanPublicController");) {
					configReader.scanPublicController(handlerMapping);
				} catch (RuntimeException exp) {
					log.error(exp);
					spanRoot.error(exp);
				}
			}

			spanRoot.addLocaleTag("scan time:", System.currentTimeMillis() - startTime);
			return handlerMapping;
		}
	}

	/**
	 * Updates the caller's mapping in place instead of building a new one; a reader such as
	 * DBConfigReader may reset it and register again.
	 */
	public void scanPrivateController(HandlerMapping handlerMapping) {
		try (EntityTraceSpan spanRoot = EntityTracer.create("kwc", "ControllerScanner.scanPrivateController");) {
			long startTime = System.currentTimeMillis();
			List<IConfigReader> configReaders = IConfigReader.getConfigReaders();
			for (IConfigReader configReader : configReaders) {
				try (EntityTraceSpan span = EntityTracer
						.create("kwc", configReader.getClass().getName() + ".scanPrivateController");) {
					configReader.scanPrivateController(handlerMapping);
				} catch (RuntimeException exp) {
					log.error(exp);
					spanRoot.error(exp);
				}
			}
			spanRoot.addLocaleTag("scan time:", System.currentTimeMillis() - startTime);
		}
	}

	/**
	 * Same as the private pass, but it runs only a single TScriptControllerReader.
	 */
	public void scanPrivateTScript(HandlerMapping handlerMapping) {
		try (EntityTraceSpan spanRoot = EntityTracer.create("kwc", "ControllerScanner.scanPrivateTScript");) {
			long startTime = System.currentTimeMillis();

			IConfigReader configReader = new TScriptControllerReader();
			try (EntityTraceSpan span = EntityTracer
					.create("kwc", configReader.getClass().getName() + ".scanPrivateController");) {
				configReader.scanPrivateController(handlerMapping);
			} catch (RuntimeException exp) {
				log.error(exp);
				spanRoot.error(exp);
			}

			spanRoot.addLocaleTag("scan time:", System.currentTimeMillis() - startTime);
		}
	}
}
