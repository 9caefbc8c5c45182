/*
 * Adds thread checks that throw IllegalStateException when code runs on the wrong thread. The
 * checks act only while the inherited ENABLED flag is true.
 */
package velnedex.corp.sportsbook.client.util;

import android.os.Looper;

import velnedex.corp.sportsbook.core.util.Preconditions;

public class AndroidPreconditions extends  Preconditions {

    public static void requireUiThread(){
        if (ENABLED)
            requireThread(true);
    }

    public static void requireBackgroundThread(){
        if (ENABLED)
            requireThread(false);
    }

    private static void requireThread(boolean isUiThread){
        if (!ENABLED)
            return;

        // The UI thread is taken to be the main Looper's thread.
        final boolean isOnUiThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (isOnUiThread != isUiThread)
            throw new IllegalStateException("Called from wrong thread");
    }
}
