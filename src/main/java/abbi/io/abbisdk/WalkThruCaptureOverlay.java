/*
 * Records a walk-through as an ordered list of WalkthroughElement steps. ActivityViewMapper
 * callbacks drive native capture: onMappedViewTouch2 appends a step (or reopens the spotlight for
 * a tagged view), onViewMapped drops the last step when a view is unmapped, and onMappedViewTouch3
 * adds a step and puts a spotlight over the view. Touching a WebView turns on BrowserBridge
 * capture; onWebStepReceived turns the element data it reports into a web step and turns capture
 * off again. onDestroy hands the list to onCaptureFinished. unregisterForActivityEvents puts back
 * the touch listeners replaced here and stops the mapper and the bridge.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.jsbridge.WMJsBridgeInterface;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public class WalkThruCaptureOverlay extends CaptureOverlay implements ViewMapper.MappingCallback, WMJsBridgeInterface.JsBridgeListener, View.OnTouchListener {

    private ActivityViewMapper elementMonitor;
    /**
     * Steps in capture order; handed to the listener in onDestroy.
     */
    private final ArrayList<WalkthroughElement> capturedViews;
    private WeakReference<Activity> activityRef;
    /**
     * Set when a WebView is touched and cleared on a native touch; onWebStepReceived adds a step
     * only while it still refers to a live WebView.
     */
    private WeakReference<WebView> webViewRef = null;
    private ViewGroup rootView2;
    private RelativeLayout overlayLayout2;
    private HighlightShape highlight2;
    /**
     * A WeakHashMap, so entries do not keep the views themselves from being collected.
     */
    private final Map<View, View.OnTouchListener> replacedListeners = new WeakHashMap<>();

    private final int dialogTagKey2 = R.id.abbi_CaptureViewsMapperAndTouchListener_onTouch_isOnDialog;
    private final Point touchPoint = ViewUtils2.getScreenSize();

    /**
     * Uses the WebView's own context when that is an Activity, otherwise the current activity.
     * When no default action bar is present, the element rectangle is shifted down by the window
     * top before highlighting. Example: a top of 200 with a window top of 75 becomes 275.
     */
    private void addWebViewStep(ClickedElement clickedElement, WebView webView, boolean showHighlight) {
        if (clickedElement == null) {
            return;
        }
        try {
            Activity activity;
            if (webView.getContext() instanceof Activity && webView.getContext() != null) {
                activity = (Activity)webView.getContext();
            } else {
                activity = ActivityTracker2.getInstance().getCurrentActivity();
            }
            ElementData elementData = clickedElement.getElementData();
            WalkthroughElement loadedWebViewElement = new WalkthroughElement(webView, activity, elementData, elementData.getSelector(), elementData.getPath());
            if (capturedViews != null) {
                capturedViews.add(loadedWebViewElement);
            }
            if (showHighlight) {
                RectF elementRect = elementData.getRect();
                boolean hasDefaultActionBar = DimensionUtils.hasDefaultActionBar(activity);
                if (!hasDefaultActionBar) {
                    elementRect.top += ViewUtils2.getWindowTop(activityRef.get());
                    elementRect.bottom += ViewUtils2.getWindowTop(activityRef.get());
                }
                showHighlight(webView, elementRect);
            }
            if (listener != null) {
                listener.onElementCaptured(clickedElement, webView);
            }
        } catch (Exception e) {
            Logger2.log("Can't handle new hybrid step: " + e.getMessage());
        }
    }

    /**
     * Adds a step only when showHighlight is true. The listener is always told, with a null
     * element.
     */
    private void addNativeViewStep(View touchedView, Activity currentActivity, boolean showHighlight) {
        try {
            if(showHighlight) {
                capturedViews.add(new WalkthroughElement(touchedView, currentActivity));
            }

            if (listener != null) {
                listener.onElementCaptured(null, touchedView);
            }

        } catch (Exception e) {
            Logger2.logFormat("handleCaptureElement#onMappedViewTouch() json exception while trying to parse ViewToJson. error: %s", e.getMessage());
        }
    }

    /**
     * Web capture is stopped first. A null elementRect highlights the whole view, offset by its
     * window position. Taps outside the highlight are consumed; a tap inside removes the spotlight
     * and is left unconsumed, so it reaches the views below.
     */
    private void showHighlight(View webView, RectF elementRect) {
        stopWebCapture();
        Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
        int[] recordedLocation = new int[2];
        webView.getLocationInWindow(recordedLocation);

        if (elementRect == null) {
            highlight2 = new HighlightShape(currentActivity, webView);
            highlight2.setTopOffset(recordedLocation[1]);
        } else {
            highlight2 = new HighlightShape(currentActivity, webView, elementRect);
        }
        SpotlightDrawable overlayDrawable = new SpotlightDrawable(highlight2);
        overlayLayout2 = new RelativeLayout(currentActivity);
        overlayLayout2.setTag("WALKME_VIEW");
        ViewGroup.LayoutParams overlayLayoutParmas = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overlayLayout2.setLayoutParams(overlayLayoutParmas);
        ViewUtils2.setViewBackground(overlayLayout2, overlayDrawable);
        overlayLayout2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isOnHighlight = highlight2.getRect().contains(event.getX(), event.getY());
                boolean consumed = false;
                if (isOnHighlight) {
                    consumed = true;
                    removeHighlight();
                    ViewMapper.getInstance().recordIgnoredEvent(event);
                }
                    return !consumed;
            }
        });
        rootView2 = (ViewGroup)ViewUtils2.findTargetDecorView(currentActivity);
        rootView2.addView(overlayLayout2);
    }

    /**
     * Expects showHighlight to have set rootView2 and overlayLayout2; also reports the end of this
     * capture to the listener.
     */
    private void removeHighlight() {
        rootView2.removeView(overlayLayout2);
        if (listener != null) {
            listener.onCaptureComplete();
        }
    }
     /**
      * The listener is added before capture is enabled, and stopWebCapture undoes the two steps in
      * reverse order.
      */
     private void startWebCapture() {
        BrowserBridge.getInstance().addListener(WalkThruCaptureOverlay.this);
        BrowserBridge.getInstance().setCaptureEnabled(true);
    }

    private void stopWebCapture() {
        BrowserBridge.getInstance().setCaptureEnabled(false);
        BrowserBridge.getInstance().removeListener(this);
    }

    @Override
    public void registerForActivityEvents() {
        super.registerForActivityEvents();
        elementMonitor.start();
    }

    /**
     * Stops the old mapper before binding a new one to the resumed activity. onStop below leaves
     * the mapper running while the activity is paused.
     */
    @Override
    public void onStart() {
        elementMonitor.stop();
        elementMonitor = new ActivityViewMapper(ActivityTracker2.getInstance().getCurrentActivity(), R.id.abbi_CaptureViewsMapperAndTouchListener_onTouch, touchPoint, this);
        elementMonitor.start();
    }

    @Override
    public void onStop() {
    }

    /**
     * Passes null instead of an empty list when nothing was captured.
     */
    @Override
    public void onDestroy() {
        clearViews();
        if (listener != null) {
            listener.onCaptureFinished(capturedViews.size() > 0 ? capturedViews : null);
        }
    }

    @Override
    void handleElementTouch(int touchX, int touchY, View view) {
        addNativeViewStep(view, ActivityTracker2.getInstance().getCurrentActivity(), true);
    }

    @Override
    public void onWebStepReceived(ElementData elementData) {
        // If the WebView has been collected, the step is dropped, but capture is still stopped
        // below.
        if (elementData != null  && webViewRef != null && webViewRef.get() != null) {
            ClickedElement clickedElement = new ClickedElement();
            clickedElement.setElementData(elementData);
            // Needs a current activity; a null one throws here.
            clickedElement.setActivityName(ActivityTracker2.getInstance().getCurrentActivity().getClass().getCanonicalName());
            clickedElement.setAppInfo(AppContext.getInstance().getAppInfo());
            addWebViewStep(clickedElement, webViewRef.get(), false);
        }
        stopWebCapture();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    public WalkThruCaptureOverlay(CaptureListener listener) {
        super(listener);
        title = "Capturing Walk-Thru";
        activityRef = new WeakReference<>(ActivityTracker2.getInstance().getCurrentActivity());

        elementMonitor = new ActivityViewMapper(activityRef.get(), R.id.abbi_CaptureViewsMapperAndTouchListener_onTouch, ViewUtils2.getScreenSize(), this);
        capturedViews = new ArrayList<>();
    }

    @Override
    public void onMappedViewTouch3(View mappedView, ClickedElement clickedElement, int action, int screenOrientation, boolean extendedElementData) {
        // WebViews become web steps with the highlight shown; every other view gets a native step
        // and a full-view spotlight.
        if (mappedView instanceof WebView) {
            addWebViewStep(clickedElement,(WebView)mappedView, true);
        } else {
            Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
            if (currentActivity != null) {
                Logger2.error("onMappedViewTouch() current activity returned null.");
                addNativeViewStep(mappedView, currentActivity, true);
            }
            showHighlight(mappedView, null);
            // setOnTouchListener replaces any touch listener already on the view, which is kept to be
            // put back at teardown. This one returns false, so touches still reach the view.
            View.OnTouchListener replaced = ViewUtils2.getTouchListener(mappedView);
            // Skips storing this listener itself, so teardown never sets this listener back on the
            // view as its own predecessor.
            if (replaced != this) {
                replacedListeners.put(mappedView, replaced);
            }
            mappedView.setOnTouchListener(this);
        }
    }

    @Override
    public void onViewMapped(View view, boolean isMapped) {
        // WebViews are ignored. Mapping only notifies the listener, since showHighlight is false
        // and no step is added. Unmapping drops the last step: with 3 steps, 2 remain; an empty
        // list is left as is.
        if(view instanceof WebView) {
            return;
        }
        if  (isMapped) {
            addNativeViewStep(view, ActivityTracker2.getInstance().getCurrentActivity(), false);
        } else {
            if (capturedViews.size() > 0) {
                capturedViews.remove(capturedViews.size() - 1);
            }
        }
    }

    @Override
    public boolean onMappedViewTouch2(View view, int touchX, int touchY, boolean touched) {
        // Here passThrough is true, so a tap inside the highlight is left unconsumed.
        if(view.getTag(dialogTagKey2) != null && (boolean)view.getTag(dialogTagKey2)) {
            showCaptureOverlay(touchX, touchY, view, true);
            return true;
        }

        Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
        if (currentActivity  == null) {
            Logger2.error("onMappedViewTouch() current activity returned null.");
            return false;
        }

        // The web step arrives later through onWebStepReceived once the bridge reports it.
        if(view instanceof WebView) {
            webViewRef = new WeakReference<>((WebView) view);
            startWebCapture();
            return false;
        }
        webViewRef = null;
        Logger2.debug("onMappedViewTouch() current activity %s", currentActivity.getClass().getSimpleName());

        try {
            capturedViews.add(new WalkthroughElement(view, currentActivity));
        } catch (Exception e) {
            Logger2.log("message: " + e.getMessage());
        }
        // Every path returns false except the tagged reopen above.
        return false;
    }

    @Override
    public void unregisterForActivityEvents() {
        // Teardown covers events, views, the touch listeners replaced here (where still this one),
        // the mapper and then the web bridge.
        super.unregisterForActivityEvents();
        clearViews();
        // A view is restored only if this listener is still its touch listener; a listener set on
        // it since is kept.
        for (Map.Entry<View, View.OnTouchListener> replaced : replacedListeners.entrySet()) {
            if (ViewUtils2.getTouchListener(replaced.getKey()) == this) {
                replaced.getKey().setOnTouchListener(replaced.getValue());
            }
        }
        replacedListeners.clear();
        elementMonitor.stop();
        stopWebCapture();
    }

    /**
     * Also removes the spotlight layer that showHighlight adds, when one exists.
     */
    @Override
    protected void clearViews() {
        super.clearViews();
        if (rootView2 != null && overlayLayout2 != null) {
            rootView2.removeView(overlayLayout2);
        }
    }
}
