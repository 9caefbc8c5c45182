/*
 * Gives the current time from an NTP server once that is available, falling back to the device
 * clock.
 */
package velnedex.corp.sportsbook.client;

import android.content.Context;

import com.instacart.library.truetime.TrueTime;

import java.util.Date;

public class NetworkTime {

    private static final String NTP_TIME_HOST = "time.google.com";

    public static void init(Context context) {
        // Runs on a background thread because the NTP query is a network call; failures are
        // ignored.
        new Thread(() -> {
            try {
                TrueTime.build()
                        .withNtpHost(NTP_TIME_HOST)
                        .initialize();
            } catch (Exception e) {
            }
        }).start();
    }

    public static Date get() {
        try {
            return TrueTime.now();
        } catch (Exception e) {
            return new Date();
        }
    }
}
