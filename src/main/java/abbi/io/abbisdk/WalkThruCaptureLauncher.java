/*
 * Records a multi-step walkthrough by capturing a series of elements, with a precise mode for
 * interacting within a selected element. Each capture sets isElementCaptured and elementName,
 * which later bubble styles display; while isSelectingWithin is set, captures update the name but
 * skip the highlight and bubble update. Lifting a finger over the bubble routes to onShown, which
 * calls onDestroy on the capture overlay. onCaptureFinished serializes any delivered steps into a
 * SaveEditsAction, or returns to the main screen when there are none. The precise-mode callbacks
 * switch among numbered bubble styles, and onNext, onPrevious and onFinish also log a power mode
 * action.
 */
package abbi.io.abbisdk;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalkThruCaptureLauncher extends LauncherBase implements CaptureOverlay.CaptureListener, TourVisibilityCallbacks, TourStateCallbacks {
    private CaptureOverlay	captureHelper;
    private String			elementName;
    /**
     * Set by onFinish while the user interacts inside a selection; only onCaptureComplete clears
     * it.
     */
    private boolean			isSelectingWithin	= false;
    /**
     * Once set it is never cleared, and every bubble style this class sends receives it.
     */
    private boolean			isElementCaptured	= false;
    
    /**
     * Captures Walkthru.
     *
     * @param    walkme    API model
     */
    public WalkThruCaptureLauncher(SdkComponents walkme) {
        super(walkme);
        
        captureHelper = new WalkThruCaptureOverlay(this);
    }
    
    @Override
    public void attach() {
        super.attach();
        
        captureHelper.registerForActivityEvents();
        
        // if walkthrough have not been removed...
        if (isSdkActive()) {
            // set as event sink
            sdk.getOverlay().setTouchListener(this);
            sdk.getOverlay().setCaptureListener(this);
            
            sendEvent(BubbleStyles.createPreciseCaptureStyle(isElementCaptured, true, "Capturing Walk-Thru", 8, true));
        }
    }

    /**
     * A finger lifted over the bubble finishes the capture.
     */
    @Override
    public void onTouchEvent(MotionEvent e) {
        // Only ACTION_UP inside the bubble counts, so touches elsewhere or moves over the bubble
        // do not end the capture.
        if (e.getAction() == MotionEvent.ACTION_UP && handleTouch(e)) {
            onShown();
        }
    }
    
    @Override
    public void onElementCaptured(ClickedElement data, View view) {
        
        JSONObject params = new JSONObject();
        try {
            // Tracking failures are logged and never stop the capture itself.
            params.put("action", "capture_step_simple");
            PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, params);
        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }
        
        this.isElementCaptured = true;
        
        if (data != null && data.hasName()) // Extract name from context
        {
            this.elementName = data.getName();
        } else // Discover a name from the view
        {
            this.elementName = ViewUtils2.getViewLabel(view);
        }
        
        if (!isSelectingWithin) {
            
            // get view bounds (for web views, use actual element dimensions)
            RectF tipBounds = null;
            // Falls back to the view rectangle when data or its element data is missing.
            if (view instanceof WebView && data != null && data.getElementData() != null) {
                tipBounds = data.getElementData().getBounds();
            } else {
                tipBounds = ViewUtils2.getViewRectF(view);
            }
            
            showHighlight(tipBounds);
            // remove highlight after 50 ms
            removeOverlayAfter(50);
            sendEvent(BubbleStyles.createPreciseCaptureStyle(this.isElementCaptured, true, this.elementName, 8, true));
        }
    }
    
    @Override
    public void onCaptureFinished(ArrayList<WalkthroughElement> steps) {
        
        LauncherBase nextScreen = null;
        // A null or empty list returns to the main screen; steps that fail to serialize are logged
        // and left out, so the array can be shorter than the list.
        if (steps != null && steps.size() != 0) {
            JSONArray stepsArray = new JSONArray();
            
            for (WalkthroughElement step : steps) {
                try {
                    stepsArray.put(step.toArtifactJson());
                } catch (Exception e) {
                    Logger2.log(e.toString());
                }
            }
            // Edit mode 1, with no name and no page element, unlike the single-element save path.
            nextScreen = new SaveEditsAction(sdk, stepsArray, null, 1, null);
        } else nextScreen = new MainScreen(sdk);
        
        pushScreen(nextScreen);
    }
    
    @Override
    public void detach() {
        super.detach();
        
        captureHelper.unregisterForActivityEvents();
        captureHelper.setListener(null);
    }
    
    @Override
    public void onShown() {
        captureHelper.onDestroy();
    }
    
    @Override
    public void onHidden() {
        pushScreen(new MainScreen(sdk));
    }
    
    @Override
    public void onCaptureCancelled() {
        sendEvent(BubbleStyles.createPreciseCaptureStyle(isElementCaptured, true, "Couldn't Capture", 8, false));
        Handler handle = new Handler(Looper.myLooper());
        handle.postDelayed(new Runnable() {
            public void run() {
                sendEvent(BubbleStyles.createPreciseCaptureStyle(isElementCaptured, true, "Capturing Walk-Thru", 8, true));
            }
        }, 1000);
    }
    
    @Override
    public void onBegin() {
        // Style numbers used here: 11 on begin, 8 for normal capture, 9 after onNext, 10 while
        // interacting within a selection.
        sendEvent(BubbleStyles.createPreciseCaptureStyle(isElementCaptured, false, "Capturing Walk-Thru", 11, true));
    }
    
    @Override
    public void onNext() {
        JSONObject params = new JSONObject();
        try {
            params.put("action", "precise_started");
            PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, params);
        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }
        
        sendEvent(BubbleStyles.createPreciseCaptureStyle(this.isElementCaptured, false, "Capturing Walk-Thru", 9, true));
    }

    @Override
    public void onCaptureComplete() {
        // Leaves selection mode so later captures highlight again, and shows the last captured
        // element's name.
        isSelectingWithin = false;
        sendEvent(BubbleStyles.createPreciseCaptureStyle(this
				.isElementCaptured, true, this.elementName, 8, true));
    }

    @Override
    public void onPrevious() {
        JSONObject params = new JSONObject();
        try {
            params.put("action", "precise_canceled");
            PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, params);
        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }
        
        sendEvent(BubbleStyles.createPreciseCaptureStyle(this.isElementCaptured, true, "Capturing Walk-Thru", 8, true));
    }
    
    @Override
    public void onFinish() {
        JSONObject params = new JSONObject();
        try {
            params.put("action", "approve_selection");
            PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, params);
        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }
        
        this.isElementCaptured = true;
        // Requires a capture result to be present, since navigator is used without a check.
        TourNavigator navigator = sdk.getOverlay().getCaptureResult();
        
        int waitingOffsetX = 0;
        int waitingOffsetY = 0;
        
        // For a web view the offset is the element's center minus the view's screen position; an
        // element centered at (300, 500) in a view at (0, 200) gives (300, 300). Other views pass
        // (0, 0).
        if (navigator.getAnchorView() instanceof WebView) {
            int[] location = new int[2];
            navigator.getAnchorView().getLocationOnScreen(location);
            waitingOffsetX = (int)navigator.getCurrentStep().getElementData().getBounds().centerX() - location[0];
            waitingOffsetY = (int)navigator.getCurrentStep().getElementData().getBounds().centerY() - location[1];
        }
        // Set before handing over, so captures made during the interaction skip the highlight
        // until onCaptureComplete.
        isSelectingWithin = true;
        
        sendEvent(BubbleStyles.createPreciseCaptureStyle(this.isElementCaptured, true, "Interact within selection to continue", 10, true));
        captureHelper.onMappedViewTouch3(navigator.getAnchorView(), navigator.getCurrentStep(), waitingOffsetX, waitingOffsetY, false);
    }
}
