/*
 * Captures one element at a time. ActivityViewMapper reports touches on mapped views of the
 * current activity to onMappedViewTouch2. If the view carries the tag left by an earlier highlight
 * tap, onMappedViewTouch2 reopens the spotlight overlay; otherwise it describes the view with
 * ElementDescriber and reports the result to the listener. A tap inside the overlay's highlight
 * also ends in describeElement through handleElementTouch. The mapper starts in
 * registerForActivityEvents, is rebuilt for the new activity on each resume, and stops on pause
 * and on unregister.
 */
package abbi.io.abbisdk;

import android.graphics.Point;
import android.view.View;

public class ElementCaptureOverlay extends  CaptureOverlay implements ViewMapper.MappingCallback {
    private ActivityViewMapper elementMonitor;
    private Point touchPoint;
    public ElementCaptureOverlay(CaptureListener listener) {
        super(listener);
        title = "Capturing Element";
        // Screen size, passed to every ActivityViewMapper this class creates.
        touchPoint = ViewUtils2.getScreenSize();
        elementMonitor = new ActivityViewMapper(ActivityTracker2.getInstance().getCurrentActivity(), R.id.abbi_CaptureViewsMapperAndTouchListener_onTouch, touchPoint, this);
    }

    /**
     * No description leads to onCaptureCancelled, and a null element is ignored. onCaptureComplete
     * is called once describe returns, whether or not a description was produced, but not when
     * describe throws.
     */
    private void describeElement(final int touchX, final int touchY, final View view) {
        try {
            ElementDescriber.describe(touchX, touchY, view, true, new ElementDescriber.DescriptionCallback() {
                @Override
                public void onNoDescription() {
                    if (listener != null) {
                        listener.onCaptureCancelled();
                    }
                }

                @Override
                public void onDescribed(ClickedElement clickedElement) {
                    if (clickedElement == null) {
                        return;
                    }
                    try {
                        if (listener != null) {
                            listener.onElementCaptured(clickedElement, view);
                        }
                    } catch (Exception e) {
                        Logger2.log(e.toString());
                    }
                }
            });
            if (listener != null) {
                listener.onCaptureComplete();
            }
        } catch (Exception e) {
            Logger2.logFormat("Exception while trying to create element description. error: %s", e.getMessage());
        }
    }


    @Override
    public void onViewMapped(View view, boolean isMapped) {

    }

    @Override
    public void registerForActivityEvents() {
        super.registerForActivityEvents();
        elementMonitor.start();
    }

    @Override
    void handleElementTouch(int touchX, int touchY, View view) {
        describeElement(touchX, touchY, view);

    }

    @Override
    public void unregisterForActivityEvents() {
        super.unregisterForActivityEvents();
        elementMonitor.stop();
    }

    @Override
    public void onStart() {
        // A new mapper is built because the old one was bound to the activity that was current
        // when it was created.
        elementMonitor = new ActivityViewMapper(ActivityTracker2.getInstance().getCurrentActivity(), R.id.abbi_CaptureViewsMapperAndTouchListener_onTouch, touchPoint, this);
        elementMonitor.start();
    }

    @Override
    public void onStop() {
        elementMonitor.stop();
    }

    @Override
    public  void onDestroy() {
        unregisterForActivityEvents();
    }

    @Override
    public void onMappedViewTouch3(View view, ClickedElement clickedElement, int action, int screenOrientation, boolean isClickBubble) {

    }

    @Override
    public boolean onMappedViewTouch2(View view, int touchX, int touchY, boolean touched) {
        try {
            // Views tagged by a highlight tap reopen the overlay with passThrough false, so taps
            // inside the highlight are consumed.
            if(view.getTag(dialogTagKey) != null && (boolean)view.getTag(dialogTagKey)) {
                showCaptureOverlay(touchX, touchY, view, false);
                return true;
            }

            describeElement(touchX, touchY, view);

        } catch (Exception e) {
            Logger2.logFormat("handleCaptureElement#onMappedViewTouch() exception while trying to create element. error: %s", e.getMessage());
        }
        // Returns true on every path, including after an exception.
        return true;
    }
}
