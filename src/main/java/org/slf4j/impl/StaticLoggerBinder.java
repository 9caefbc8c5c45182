package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

/**
 * The binding SLF4J 1.7 looks up: org.slf4j.LoggerFactory.getLogger hands out the app's Logger
 * through the app's LoggerFactory.
 */
public class StaticLoggerBinder implements LoggerFactoryBinder {

    private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

    /**
     * Read by SLF4J to check that the binding matches its API version.
     */
    public static String REQUESTED_API_VERSION = "1.6.99";

    private final LoggerFactory mLoggerFactory = new LoggerFactory();

    public static StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    @Override
    public ILoggerFactory getLoggerFactory() {
        return mLoggerFactory;
    }

    @Override
    public String getLoggerFactoryClassStr() {
        return LoggerFactory.class.getName();
    }
}
