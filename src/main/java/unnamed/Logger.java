package unnamed;

import android.util.Log;

import java.util.Locale;

/**
 * The app's log: every call takes a tag and a format with its arguments (String.format rules).
 * The short names are the same call under the names the callers give it.
 */
public class Logger {
    public static void log(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void info(String tag, String fmt, Object... args) { log(tag, fmt, args); }
    public static void d(String tag, String fmt, Object... args) { Log.d(tag, format(fmt, args)); }
    public static void debug(String tag, String fmt, Object... args) { d(tag, fmt, args); }
    public static void warn(String tag, String fmt, Object... args) { Log.w(tag, format(fmt, args)); }
    public static void e(String tag, String fmt, Object... args) { Log.e(tag, format(fmt, args)); }

    static String format(String fmt, Object... args) {
        if (args == null || args.length == 0) return fmt;
        try {
            return String.format(Locale.ENGLISH, fmt, args);
        } catch (RuntimeException e) {
            return fmt;
        }
    }
}
