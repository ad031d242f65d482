/*
 * Log4j appender that forwards events to an LF5 LogBrokerMonitor window. The no-argument
 * constructor uses one monitor per class, created lazily by getSharedLogger, while the other
 * constructor takes a caller's monitor. append converts each LoggingEvent into a Log4JLogRecord
 * and hands it to the monitor; when no monitor was obtained, records are dropped.
 */
package unnamed;

import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.lf5.viewer.LogBrokerMonitor;
import org.apache.log4j.lf5.LogLevelFormatException;
import org.apache.log4j.lf5.LogLevel;
import org.apache.log4j.lf5.Log4JLogRecord;
import org.apache.log4j.lf5.AppenderFinalizer;
import org.apache.log4j.AppenderSkeleton;
import java.awt.Toolkit;

public class TrayLogHandler extends AppenderSkeleton {

	public static LogBrokerMonitor sharedLogger;
	public static AppenderFinalizer sharedHandler;

	public LogBrokerMonitor logger;

	public TrayLogHandler() {
		this(getSharedLogger());
	}

	/**
	 * A null monitor leaves logger unset, so append drops every event, while setVisible and
	 * setLevel require a monitor.
	 */
	public TrayLogHandler(LogBrokerMonitor logger) {
		if (logger != null) {
			this.logger = logger;
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one window. A SecurityException
	 * resets sharedLogger to null, so this call returns null and the next one tries again.
	 */
	public static synchronized LogBrokerMonitor getSharedLogger() {
		if (sharedLogger == null) {
			try {
				sharedLogger = new LogBrokerMonitor(LogLevel.getLog4JLevels());
				sharedHandler = new AppenderFinalizer(sharedLogger);
				sharedLogger.setFrameSize(getDefaultWidth(), getDefaultHeight());
				sharedLogger.setFontSize(12);

				sharedLogger.show();
			} catch (SecurityException sEx) {
				sharedLogger = null;
			}
		}

		return sharedLogger;
	}

	public static int getDefaultHeight() {
		return getScreenHeight() * 3 / 4;
	}

	public static int getDefaultWidth() {
		return getScreenWidth() * 3 / 4;
	}

	/**
	 * Any Throwable, such as from a headless toolkit, falls back to 600 here and 800 for width,
	 * which gives a default frame of 600x450.
	 */
	public static int getScreenHeight() {
		try {
			return Toolkit.getDefaultToolkit().getScreenSize().height;
		} catch (Throwable ignored) {
		}
		return 600;
	}

	public static int getScreenWidth() {
		try {
			return Toolkit.getDefaultToolkit().getScreenSize().width;
		} catch (Throwable ignored) {
		}
		return 800;
	}


	/**
	 * Constructing one handler creates and shows the shared window.
	 */
	public static void main(String[] args) {
		new TrayLogHandler();
	}

	@Override
	public void close() {
	}

	@Override
	public boolean requiresLayout() {
		return false;
	}

	/**
	 * Compares monitor references, and other must not be null.
	 */
	public boolean isSameLogger(TrayLogHandler other) {
		return (logger == other.getLogger());
	}

	public LogBrokerMonitor getLogger() {
		return logger;
	}

	public void setVisible(boolean b) {
		logger.getBaseFrame().setVisible(b);
	}

	/**
	 * Passes the value to the monitor as its maximum number of kept log records.
	 */
	public void setLevel(int b) {
		logger.setMaxNumberOfLogRecords(b);
	}

	@Override
	public void append(LoggingEvent logEvent) {
		String loggerName = logEvent.getLoggerName();
		String threadName = logEvent.getThreadName();
		String message = logEvent.getRenderedMessage();
		String className = logEvent.getNDC();
		String levelName = logEvent.getLevel().toString();
		long timeStamp = logEvent.timeStamp;
		LocationInfo levelInfo = logEvent.getLocationInformation();

		Log4JLogRecord entry = new Log4JLogRecord();
		entry.setCategory(loggerName);
		entry.setThreadDescription(threadName);
		entry.setLocation(levelInfo.fullInfo);
		entry.setMillis(timeStamp);
		entry.setNDC(className);

		if (message != null) {
			entry.setMessage(message);
		} else {
			entry.setMessage("");
		}

		if (logEvent.getThrowableInformation() != null) {
			entry.setThrownStackTrace(logEvent.getThrowableInformation());
		}

		// A level name that doesn't parse becomes WARN instead of failing the publish.
		try {
			entry.setLevel(LogLevel.valueOf(levelName));
		} catch (LogLevelFormatException lEx) {
			entry.setLevel(LogLevel.WARN);
		}

		if (logger != null) {
			logger.addMessage(entry);
		}
	}
}
