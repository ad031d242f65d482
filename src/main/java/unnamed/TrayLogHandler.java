package unnamed;

import java.awt.Toolkit;

public class TrayLogHandler extends BaseHandler {

	public static LoggerWindow sharedLogger;
	public static WindowLogHandler sharedHandler;

	public LoggerWindow logger;

	public TrayLogHandler() {
		this(getSharedLogger());
	}

	public TrayLogHandler(LoggerWindow logger) {
		// A null logger leaves the field null, and publishEvent then drops every entry.
		if (logger != null) {
			this.logger = logger;
		}
	}

	/**
	 * Synchronized so only one shared window and handler get created; after a SecurityException
	 * the field is null and a later call tries again.
	 */
	public static synchronized LoggerWindow getSharedLogger() {
		if (sharedLogger == null) {
			try {
				sharedLogger = new LoggerWindow(LogLevels.getDefaults());
				sharedHandler = new WindowLogHandler(sharedLogger);
				sharedLogger.setSize(getDefaultWidth(), getDefaultHeight());
				sharedLogger.setMaxLines(12);

				sharedLogger.pack();
			} catch (SecurityException sEx) {
				// Reset because the window may already exist when a later setup step throws;
				// callers then get null, never a partly set-up window.
				sharedLogger = null;
			}
		}

		return sharedLogger;
	}

	public static int getDefaultHeight() {
		// Three quarters of the screen height, for example 1080 gives 810.
		return getScreenHeight() * 3 / 4;
	}

	public static int getDefaultWidth() {
		return getScreenWidth() * 3 / 4;
	}

	public static int getScreenHeight() {
		try {
			return Toolkit.getDefaultToolkit().getScreenSize().height;
		} catch (Throwable ignored) {
		}
		// Used when the screen size can't be read, for example on a headless system.
		return 600;
	}

	public static int getScreenWidth() {
		try {
			return Toolkit.getDefaultToolkit().getScreenSize().width;
		} catch (Throwable ignored) {
		}
		return 800;
	}


	public static void main(String[] args) {
		new TrayLogHandler();
	}

	@Override
	public void close() {
	}

	@Override
	public boolean isActive() {
		return false;
	}

	public boolean isSameLogger(TrayLogHandler other) {
		return (logger == other.getLogger());
	}

	public LoggerWindow getLogger() {
		return logger;
	}

	public void setVisible(boolean b) {
		logger.setVisible(b);
	}

	public void setLevel(int b) {
		sharedLogger.setLevel(b);
	}

	@Override
	public void publishEvent(LogEvent logEvent) {
		String loggerName = logEvent.getLoggerName();
		String threadName = logEvent.getThreadName();
		String message = logEvent.getMessage();
		String className = logEvent.getClassName();
		String levelName = logEvent.getLevel().toString();
		long timeStamp = logEvent.timeStamp;
		LevelInfo levelInfo = logEvent.getLevelInfo();

		LogEntry entry = new LogEntry();
		entry.setLoggerName(loggerName);
		entry.setThreadName(threadName);
		entry.setLevelName(levelInfo.fullInfo);
		entry.setTimeStamp(timeStamp);
		entry.setClassName(className);

		if (message != null) {
			entry.setMessage(message);
		} else {
			entry.setMessage("");
		}

		if (logEvent.getThrowable() != null) {
			entry.setThrowable(logEvent.getThrowable());
		}

		// A level name that doesn't parse becomes UNKNOWN instead of failing the publish.
		try {
			entry.setLevel(LogLevels.parse(levelName));
		} catch (LevelFormatException lEx) {
			entry.setLevel(LogLevels.UNKNOWN);
		}

		if (logger != null) {
			logger.publish(entry);
		}
	}
}
