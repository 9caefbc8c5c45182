/*
 * Measures the time from start to stop and logs it in microseconds at debug level.
 */
package velnedex.corp.sportsbook.core.util;

import org.slf4j.LoggerFactory;

public class TimeMeasurer {

    private long startTime;

    public TimeMeasurer start() {
        startTime = System.nanoTime();
        return this;
    }

    public void stop(String tag) {
        // Dividing nanoseconds by 1000 truncates to whole microseconds. Without a prior start,
        // startTime is zero.
        long microtime = (System.nanoTime() - startTime) / 1000L;
        LoggerFactory.getLogger("TimeMeasurer").debug(tag + ": " + microtime);
    }

}
