package abbi.io.abbisdk;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Finds the shown views whose on-screen bounds cover a rectangle, in drawing order (the last one
 * is drawn on top).
 */
public class ViewHitTest {

    public static ArrayList<View> findViewsInRect(ViewGroup root, Rect rect) {
        ArrayList<View> views = new ArrayList<>();
        collect(root, rect, views);
        return views;
    }

    private static void collect(View view, Rect rect, ArrayList<View> views) {
        // The SDK's own layers (a launcher, a step's overlay) hide nothing of the app's.
        if (view == null || !view.isShown() || "WALKME_VIEW".equals(view.getTag())) {
            return;
        }
        Rect bounds = new Rect();
        // An empty container without a background draws nothing, so it hides nothing below it.
        boolean draws = !(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() > 0 || view.getBackground() != null;
        if (draws && view.getGlobalVisibleRect(bounds) && bounds.contains(rect)) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), rect, views);
            }
        }
    }
}
