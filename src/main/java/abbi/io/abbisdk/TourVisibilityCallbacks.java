/*
 * Declares two argument-free hooks, onShown and onHidden, for visibility changes.
 */
package abbi.io.abbisdk;

public interface TourVisibilityCallbacks {
    void onShown();
    void onHidden();
}
