/*
 * Single-method callback that hands spotlight MotionEvents to an implementer such as
 * WalkthroughFragment.
 */
package abbi.io.abbisdk;

import android.view.MotionEvent;

public interface SpotlightTouchListener {
    void onSpotlightTouch(MotionEvent event);
}
