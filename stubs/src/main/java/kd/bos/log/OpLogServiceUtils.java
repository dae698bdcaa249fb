// Stand-in for the host platform's operation log: writes the entry to the host's log.
package kd.bos.log;

import kd.bos.logging.LogFactory;

public class OpLogServiceUtils {
	public static void log(OpLogParameter parameter) {
		LogFactory.getLog(OpLogServiceUtils.class).info(parameter.toString());
	}
}
