package org.slf4j.impl;

import android.util.Log;

import org.slf4j.ILoggerFactory;
import org.slf4j.helpers.NOPLogger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The app's SLF4J logger factory, bound through StaticLoggerBinder: one Logger (android.util.Log,
 * tagged with its name) per name. While logging is switched off it hands out the no-op logger;
 * loggers handed out before the switch keep writing. On a plain JVM, where android.util.Log has no
 * native side (unit tests without Robolectric), it hands out the no-op logger too.
 */
public class LoggerFactory implements ILoggerFactory {

    private final ConcurrentMap<String, Logger> mLoggers = new ConcurrentHashMap<>();
    private volatile boolean mLoggingEnabled = true;
    private volatile Boolean mAndroidLogAvailable;

    public void setLoggingEnabled(boolean loggingEnabled) {
        mLoggingEnabled = loggingEnabled;
    }

    @Override
    public org.slf4j.Logger getLogger(String name) {
        if (!mLoggingEnabled || !isAndroidLogAvailable()) {
            return NOPLogger.NOP_LOGGER;
        }
        return mLoggers.computeIfAbsent(name, Logger::new);
    }

    private boolean isAndroidLogAvailable() {
        if (mAndroidLogAvailable == null) {
            try {
                Log.isLoggable("slf4j", Log.DEBUG);
                mAndroidLogAvailable = true;
            } catch (UnsatisfiedLinkError | RuntimeException e) {
                mAndroidLogAvailable = false;
            }
        }
        return mAndroidLogAvailable;
    }
}
