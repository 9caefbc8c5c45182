/*
 * Turns layout-change callbacks into a size-change callback that fires only when the view's size
 * differs from the last reported size and both sides are positive.
 */
package velnedex.corp.sportsbook.client;

import android.view.View;

public abstract class OnSizeChangeListener implements View.OnLayoutChangeListener {
    private int oldWidth = 0;
    private int oldHeight = 0;

    @Override
    public final void onLayoutChange(View v,
                               int left,
                               int top,
                               int right,
                               int bottom,
                               int oldLeft,
                               int oldTop,
                               int oldRight,
                               int oldBottom) {
        // For example, 0×0 is ignored, the first 100×50 layout fires once, and a later 100×50
        // layout does not fire again.
        if ((v.getWidth() != oldWidth || v.getHeight() != oldHeight)
                && (v.getWidth() > 0)
                && (v.getHeight() > 0)) {
            oldWidth = v.getWidth();
            oldHeight = v.getHeight();
            onLayoutChanged(v);
        }
    }

    public abstract void onLayoutChanged(View v);
}
