package abbi.io.abbisdk;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

/**
 * Describes a touched element for capture: a native view by its path (see
 * {@link ViewPathBuilder}), a WebView by the page element at the touched point.
 */
public class ElementDescriber {

    public interface DescriptionCallback {
        void onNoDescription();

        void onDescribed(ClickedElement clickedElement);
    }

    /**
     * touchX/touchY are screen coordinates; excludeAtListPosition trims list paths as
     * ViewPathBuilder does.
     */
    public static void describe(int touchX, int touchY, View view, boolean excludeAtListPosition, final DescriptionCallback callback) {
        final Activity activity = ViewUtils2.getHostActivity(view) != null ? ViewUtils2.getHostActivity(view)
                : ActivityTracker2.getInstance().getCurrentActivity();
        if (view == null || activity == null) {
            callback.onNoDescription();
            return;
        }
        if (view instanceof WebView) {
            int[] location = ViewLocator.getLocation(view);
            ElementLoader.getInstance().loadWebSteps(touchX - location[0], touchY - location[1], view, new ElementLoader.WebLoadListener() {
                @Override
                public void onNoSteps() {
                    callback.onNoDescription();
                }

                @Override
                public void onLoaded(PageElement loaded) {
                    ClickedElement element = loaded.getClickedElement();
                    element.setActivityName(activity.getClass().getCanonicalName());
                    callback.onDescribed(element);
                }
            });
            return;
        }
        ClickedElement element = new ViewPathBuilder(view, activity, excludeAtListPosition).getWrapper();
        callback.onDescribed(element);
    }
}
