package abbi.io.abbisdk;

import android.view.View;

/**
 * Where a view is on screen, and whether it can be pointed at at all.
 */
public class ViewLocator {

    /**
     * A view is available while it is attached to a window and shown.
     */
    public static boolean isAvailable(View view) {
        return view != null && view.isAttachedToWindow() && view.isShown();
    }

    /**
     * The view's top-left corner on screen, {x, y}.
     */
    public static int[] getLocation(View view) {
        int[] location = new int[2];
        if (view != null) {
            view.getLocationOnScreen(location);
        }
        return location;
    }
}
