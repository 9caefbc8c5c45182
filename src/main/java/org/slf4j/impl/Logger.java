/*
 * Routes SLF4J logging calls to Android's Log class, using the logger's name as the Android tag.
 * Levels map as follows: trace to Log.v, debug to Log.d, info to Log.i, warn to Log.w and error to
 * Log.e. The overloads that take a format string first build the text with MessageFormatter. They
 * then hand it to the single-string overload of the same level, which alone checks whether the
 * level is enabled and writes the entry. The overloads that take a Throwable pass it straight to
 * the matching Log method with the message.
 */
package org.slf4j.impl;

import android.util.Log;

import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

public class Logger
extends MarkerIgnoringBase {
    /**
     * The name goes into the field inherited from MarkerIgnoringBase, and getName() reads it back
     * as the tag for every Log call this instance makes.
     */
    public Logger(String name) {
        this.name = name;
    }

    /**
     * Every is*Enabled method delegates here, so this one switch gates all five levels together.
     * Because it returns true, each call reaches Log, and Android's own log filtering is the only
     * limit left.
     */
    private boolean isLoggingEnabled() {
        return true;
    }

    private void logException(Throwable throwable) {
        StackTraceElement stackTraceElement[] = throwable.getStackTrace();
        if (stackTraceElement == null || stackTraceElement.length == 0) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder(256);
        stringBuilder.append("Exception: ");
        stringBuilder.append(throwable.toString());
        stringBuilder.append("\n\nStack trace:\n");
        int i = stackTraceElement.length;
        int j = 0;
        do {
            if (j >= i) {
                return;
            }
            StackTraceElement element = stackTraceElement[j];
            stringBuilder.append(element.getFileName());
            if (element.getLineNumber() < 0) {
                stringBuilder.append(" (native)");
            } else {
                stringBuilder.append(":");
                stringBuilder.append(Integer.toString(element.getLineNumber()));
            }
            stringBuilder.append(" ");
            stringBuilder.append(element.getClassName());
            stringBuilder.append(".");
            stringBuilder.append(element.getMethodName());
            stringBuilder.append("\n");
            ++j;
        } while (true);
    }

    @Override
    public void debug(String message) {
        // Each single-string overload checks its level here. The formatting overloads therefore
        // need no check of their own, but they build the message before this check runs.
        if (this.isDebugEnabled()) {
            Log.d(this.getName(), message);
            return;
        }
    }

    @Override
    public void debug(String format, Object arg) {
        // MessageFormatter fills each {} placeholder in order; for example, format "x={} y={}"
        // with 7 and 9 gives "x=7 y=9", which is then sent to Log.d under this logger's tag.
        this.debug(MessageFormatter.format(format, arg).getMessage());
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        this.debug(MessageFormatter.format(format, arg1, arg2).getMessage());
    }

    @Override
    public void debug(String message, Throwable throwable) {
        if (this.isDebugEnabled()) {
            // Android's Log.d appends the throwable's stack trace to the message, so the entry
            // shows both.
            Log.d(this.getName(), message, throwable);
            this.logException(throwable);
            return;
        }
    }

    @Override
    public void debug(String format, Object[] args) {
        // This overload serves calls with three or more arguments, which arrive as one array.
        // MessageFormatter fills placeholders from the array in order, just as the one- and
        // two-argument forms do.
        this.debug(MessageFormatter.format(format, args).getMessage());
    }

    @Override
    public void error(String message) {
        if (this.isErrorEnabled()) {
            // Errors go to Log.e under the same tag, so logcat can filter them by priority.
            Log.e(this.getName(), message);
            return;
        }
    }

    @Override
    public void error(String format, Object arg) {
        this.error(MessageFormatter.format(format, arg).getMessage());
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        this.error(MessageFormatter.format(format, arg1, arg2).getMessage());
    }

    @Override
    public void error(String message, Throwable throwable) {
        if (this.isErrorEnabled()) {
            Log.e(this.getName(), message, throwable);
            this.logException(throwable);
            return;
        }
    }

    @Override
    public void error(String format, Object[] args) {
        this.error(MessageFormatter.format(format, args).getMessage());
    }

    @Override
    public void info(String message) {
        if (this.isInfoEnabled()) {
            Log.i(this.getName(), message);
            return;
        }
    }

    @Override
    public void info(String format, Object arg) {
        this.info(MessageFormatter.format(format, arg).getMessage());
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        this.info(MessageFormatter.format(format, arg1, arg2).getMessage());
    }

    @Override
    public void info(String message, Throwable throwable) {
        if (this.isInfoEnabled()) {
            Log.i(this.getName(), message, throwable);
            return;
        }
    }

    @Override
    public void info(String format, Object[] args) {
        this.info(MessageFormatter.format(format, args).getMessage());
    }

    /**
     * Each level check returns isLoggingEnabled(), so changing that method turns every level on or
     * off together, with no separate setting per level.
     */
    @Override
    public boolean isDebugEnabled() {
        return this.isLoggingEnabled();
    }

    @Override
    public boolean isErrorEnabled() {
        return this.isLoggingEnabled();
    }

    @Override
    public boolean isInfoEnabled() {
        return this.isLoggingEnabled();
    }

    @Override
    public boolean isTraceEnabled() {
        return this.isLoggingEnabled();
    }

    @Override
    public boolean isWarnEnabled() {
        return this.isLoggingEnabled();
    }

    @Override
    public void trace(String message) {
        if (this.isTraceEnabled()) {
            // Android has no trace priority, so trace uses the verbose level, the lowest one Log
            // provides.
            Log.v(this.getName(), message);
            return;
        }
    }

    @Override
    public void trace(String format, Object arg) {
        this.trace(MessageFormatter.format(format, arg).getMessage());
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        this.trace(MessageFormatter.format(format, arg1, arg2).getMessage());
    }

    @Override
    public void trace(String message, Throwable throwable) {
        if (this.isTraceEnabled()) {
            Log.v(this.getName(), message, throwable);
            this.logException(throwable);
            return;
        }
    }

    @Override
    public void trace(String format, Object[] args) {
        this.trace(MessageFormatter.format(format, args).getMessage());
    }

    @Override
    public void warn(String message) {
        if (this.isWarnEnabled()) {
            // Warnings map to Log.w. The warn overloads below format first and then come back
            // here, just as the other levels do.
            Log.w(this.getName(), message);
            return;
        }
    }

    @Override
    public void warn(String format, Object arg) {
        this.warn(MessageFormatter.format(format, arg).getMessage());
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        this.warn(MessageFormatter.format(format, arg1, arg2).getMessage());
    }

    @Override
    public void warn(String message, Throwable throwable) {
        if (this.isWarnEnabled()) {
            Log.w(this.getName(), message, throwable);
            this.logException(throwable);
            return;
        }
    }

    @Override
    public void warn(String format, Object[] args) {
        this.warn(MessageFormatter.format(format, args).getMessage());
    }
}
