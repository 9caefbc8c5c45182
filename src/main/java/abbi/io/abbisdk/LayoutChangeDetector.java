/*
 * Listens for layout changes on an attached root view and forwards them to a UiChangeListener;
 * attach and detach add and remove this same instance.
 */
package abbi.io.abbisdk;

import android.graphics.Point;
import android.view.View;

public class LayoutChangeDetector implements View.OnLayoutChangeListener {

    private final UiChangeListener listener;
    private final Point screenSize;

    LayoutChangeDetector(Point screenSize, UiChangeListener listener) {
            this.screenSize = screenSize;
        this.listener = listener;
    }

    void attach(View rootView) {
        rootView.addOnLayoutChangeListener(this);
    }

    void detach(View rootView) {
        rootView.removeOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int deltaX = (right - left) - (oldRight - oldLeft);
        int deltaY = (bottom - top) - (oldBottom - oldTop);
        try {
            // Forwards every change except one where width and height grew by exactly the screen
            // size. For example, a first layout from 0x0 to 1080x1920 on a 1080x1920 screen is not
            // forwarded.
            if (deltaX == 0 || deltaY == 0 || deltaX != screenSize.x || deltaY != screenSize.y) {
                listener.onUiChanged();
            }
        } catch (Exception e) {
            Logger2.error("error: %s", e.getMessage());
        }
    }
}
