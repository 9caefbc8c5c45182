/*
 * Declares three argument-free hooks for start, stop and destroy events.
 */
package abbi.io.abbisdk;

public interface LifecycleCallbacks {
    void onStart();
    void onStop();
    void onDestroy();
}
