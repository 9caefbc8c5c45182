/*
 * Checks the slf4j binding in this package: the API's factory is this LoggerFactory, which hands
 * out its own Logger, the same instance for a repeated name, and the no-op logger while logging is
 * switched off.
 */
package org.slf4j.impl;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.slf4j.helpers.NOPLogger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerFactoryTest {

    @Test
    public void bindingHandsOutAppLoggerUntilLoggingIsSwitchedOff() {
        LoggerFactory factory = (LoggerFactory) org.slf4j.LoggerFactory.getILoggerFactory();
        assertTrue(org.slf4j.LoggerFactory.getLogger("Tag") instanceof Logger);
        assertSame(factory.getLogger("Tag"), org.slf4j.LoggerFactory.getLogger("Tag"));
        factory.setLoggingEnabled(false);
        try {
            assertSame(NOPLogger.NOP_LOGGER, org.slf4j.LoggerFactory.getLogger("Other"));
        } finally {
            // Restored in finally so that a failed assertion doesn't leave the process-wide
            // factory with logging off for later tests.
            factory.setLoggingEnabled(true);
        }
    }
}
