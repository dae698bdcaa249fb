// Stand-in for the host platform's log factory: writes to java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
	public static Log getLog(Class<?> type) {
		return getLog(type.getName());
	}

	public static Log getLog(String name) {
		Logger logger = Logger.getLogger(name);
		return new Log() {
			public void debug(String msg) {
				logger.fine(msg);
			}

			public void debug(String format, Object... args) {
				log(Level.FINE, format, args);
			}

			public void info(String msg) {
				logger.info(msg);
			}

			public void info(String format, Object... args) {
				log(Level.INFO, format, args);
			}

			public void warn(String msg) {
				logger.warning(msg);
			}

			public void warn(String msg, Throwable t) {
				logger.log(Level.WARNING, msg, t);
			}

			public void warn(Throwable t) {
				logger.log(Level.WARNING, String.valueOf(t), t);
			}

			public void warn(String format, Object... args) {
				log(Level.WARNING, format, args);
			}

			public void error(String msg) {
				logger.severe(msg);
			}

			public void error(Throwable t) {
				logger.log(Level.SEVERE, String.valueOf(t), t);
			}

			public void error(String msg, Throwable t) {
				logger.log(Level.SEVERE, msg, t);
			}

			public void error(String format, Object... args) {
				log(Level.SEVERE, format, args);
			}

			public boolean isDebugEnabled() {
				return logger.isLoggable(Level.FINE);
			}

			public boolean isInfoEnabled() {
				return logger.isLoggable(Level.INFO);
			}

			/** Fills each "{}" with the next argument; a Throwable left over is logged with its trace. */
			private void log(Level level, String format, Object[] args) {
				if (!logger.isLoggable(level)) {
					return;
				}
				StringBuilder sb = new StringBuilder();
				int used = 0;
				int from = 0;
				int at;
				while (format != null && (at = format.indexOf("{}", from)) >= 0 && used < args.length) {
					sb.append(format, from, at).append(args[used++]);
					from = at + 2;
				}
				sb.append(format == null ? "null" : format.substring(from));
				Object last = args.length > used ? args[args.length - 1] : null;
				logger.log(level, sb.toString(), last instanceof Throwable ? (Throwable) last : null);
			}
		};
	}
}
