package abbi.io.abbisdk;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the touches the capture overlay let through to the app, so the views that receive them
 * are not taken as captured (see {@link ActivityViewMapper}).
 */
public class ViewMapper {
    private static ViewMapper instance;
    private long ignoredDownTime = -1;

    /**
     * Told about the mapped views of an activity and the touches on them.
     */
    public interface MappingCallback {
        void onViewMapped(View view, boolean isMapped);

        /**
         * A touch at the screen point on the view; true when it was handled.
         */
        boolean onMappedViewTouch2(View view, int touchX, int touchY, boolean touched);

        void onMappedViewTouch3(View view, ClickedElement clickedElement, int action, int screenOrientation, boolean isClickBubble);
    }

    public static synchronized ViewMapper getInstance() {
        if (instance == null) {
            instance = new ViewMapper();
        }
        return instance;
    }

    /**
     * The gesture the event belongs to goes to the app untouched.
     */
    public synchronized void recordIgnoredEvent(MotionEvent event) {
        ignoredDownTime = event.getDownTime();
    }

    public synchronized boolean isIgnored(MotionEvent event) {
        return event.getDownTime() == ignoredDownTime;
    }
}
