/*
 * Declares four argument-free hooks for beginning, moving next or back, and finishing.
 */
package abbi.io.abbisdk;

public interface TourStateCallbacks {
    void onBegin();
    void onNext();
    void onPrevious();
    void onFinish();
}
