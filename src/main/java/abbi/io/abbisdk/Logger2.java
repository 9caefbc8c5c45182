/*
 * Formats log messages and writes them to logcat, with the priority set by the method called. The
 * many alias methods all route through debug or error. Only logWithTag takes the caller's own tag
 * and priority.
 */
package abbi.io.abbisdk;

import android.util.Log;

/**
 * The SDK's logger: every message goes to logcat under the "ABBISDK" tag (or the given tag).
 * Messages with arguments are formatted with String.format; a format error logs the raw message.
 */
public class Logger2 {
    private static final String TAG = "ABBISDK";

    /**
     * A null message logs as "null". With no arguments the message is returned untouched, so a
     * literal '%' in it is never parsed. A bad pattern, e.g. format("%d items", "x"), throws
     * inside String.format, and the raw "%d items" is logged instead.
     */
    private static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (Exception e) {
            return message;
        }
    }

    /**
     * The priority is an android.util.Log level such as Log.WARN; the message is not formatted, so
     * '%' passes through as is.
     */
    public static void logWithTag(String message, String tag, int priority) {
        Log.println(priority, tag, message == null ? "null" : message);
    }

    public static void verbose(String message, Object... args) {
        Log.v(TAG, format(message, args));
    }

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void d(String message, Object... args) {
        debug(message, args);
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void warn(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    /**
     * Logs the throwable's toString with its stack trace; a null throwable logs "null".
     */
    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    /**
     * log, logFormat and logDebug are aliases for debug, and logError for error.
     */
    public static void log(String message, Object... args) {
        debug(message, args);
    }

    public static void logFormat(String message, Object... args) {
        debug(message, args);
    }

    public static void logDebug(String message, Object... args) {
        debug(message, args);
    }

    public static void logError(String message, Object... args) {
        error(message, args);
    }

    public static void logError(Throwable throwable) {
        error(throwable);
    }
}
