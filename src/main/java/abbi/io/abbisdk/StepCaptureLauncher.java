/*
 * Captures a single element to replace or insert one step of a campaign being edited, then returns
 * to the editor focused on that step. It is built with the campaign, the index of the step being
 * edited, a target index and an insert mode, and attach and detach register and release listeners
 * as the other capture screens do. A direct capture briefly highlights the element's bounds and
 * then saves; onShown saves the overlay's capture result instead, unless an overlay view is
 * present. saveStep builds a ProgressStep from an editable existing step plus the captured
 * element, changes the campaign's step list in place, shows a toast, and returns the index the
 * editor should focus.
 */
package abbi.io.abbisdk;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class StepCaptureLauncher extends LauncherBase implements CaptureOverlay.CaptureListener, TourVisibilityCallbacks, TourStateCallbacks {

    private CaptureOverlay  captureHelper;
    private PromotionConfig walkThru;
    /**
     * Index of the step being edited; saveStep reads its context from it and onHidden returns the
     * editor to it.
     */
    private int             stepIndex;
    /**
     * Where saveStep inserts or replaces, and the index returned for focus afterwards.
     */
    private int             targetPosition;
    /**
     * 1 replace, 2 add before, 3 add after; any other value leaves the step list untouched and
     * shows no toast.
     */
    private int             insertMode;

    /**
     * Captures any UI element.
     *
     * @param    walkme        API model
     * @param    campaign      Containing campaign
     * @param    stepIndex     Step to edit
     * @param    targetIndex   Index for step insertion
     * @param    insertMethod  Insert method
     */
    public StepCaptureLauncher(SdkComponents walkme, PromotionConfig campaign, int stepIndex, int targetIndex, int insertMethod) {
        super(walkme);

        this.stepIndex = stepIndex;
        this.targetPosition = targetIndex;
        this.insertMode = insertMethod;
        this.walkThru = campaign;

        captureHelper = new ElementCaptureOverlay(this);
    }

    @Override
    public void attach() {
        super.attach();

        captureHelper.registerForActivityEvents();
        if (isSdkActive()) {
            // set as event sink
            sdk.getOverlay().setTouchListener(this);
            sdk.getOverlay().setCaptureListener(this);

            sendEvent(BubbleStyles.createTextStyle(false, "Capture step", true));
        }
    }

    @Override
    public void onElementCaptured(ClickedElement data, View view) {
        RectF tipBounds;
        // Web views use the bounds reported for the element inside the page, since the view's own
        // rectangle covers the whole web view.
        if (view instanceof WebView) {
            tipBounds = data.getElementData().getBounds();
        } else {
            tipBounds = ViewUtils2.getViewRectF(view);
        }
        showHighlight(tipBounds);
        // Both the highlight and its removal are posted to the main looper, so the border is added
        // first and removed about 100 ms later.
        removeOverlayAfter(100);

        saveCapturedStep(data, view);
    }

    private void saveCapturedStep(ClickedElement data, View view) {
        try {
            WalkthroughElement capturedStep;
            if (view instanceof WebView) {
                // create and set step element
                ElementData elementData = data.getElementData();
                // For web views the step is built from the element data, carrying its step id and
                // page URL.
                capturedStep = new WalkthroughElement((WebView) view, ActivityTracker2.getInstance().getCurrentActivity(), elementData, elementData.getStepId(), elementData.getPageUrl());
            } else {
                // The step is saved before the editor is pushed, with the focus index saveStep
                // returns; any exception here is only logged and the capture screen stays.
                capturedStep = new WalkthroughElement(view, ActivityTracker2.getInstance().getCurrentActivity());
            }
            // create tip name
            String viewLabel = ViewUtils2.getViewLabel(view);
            // save step
            int nextPosition = saveStep(capturedStep, this.targetPosition, this.insertMode, viewLabel);
            // set focus on new step
            this.pushScreen(new PromotionEditController(this.sdk, walkThru, nextPosition));
        } catch (Exception e) {
            Logger2.log(e.getLocalizedMessage());
        }
    }

    @Override
    public void onCaptureFinished(ArrayList<WalkthroughElement> steps) {

    }

    @Override
    public void detach() {
        super.detach();
        captureHelper.unregisterForActivityEvents();
        captureHelper.setListener(null);
    }

    @Override
    public void onShown() {
        // if screen has not been detached...
        if (sdk != null) {
            if (ViewUtils2.hasOverlayView()) {
                pushScreen(new MainScreen(sdk));
            } else {
                TourNavigator result = sdk.getOverlay().getCaptureResult();
                if (result != null) {
                    saveCapturedStep(result.getCurrentStep(), result.getAnchorView());
                }
            }
        }
    }

    @Override
    public void onHidden() {
        // if screen has not been detached...
        if (sdk != null) {
            // Leaving capture returns to the editor at the edited step, or to the preview
            // controller when getStepCount reports zero.
            LauncherBase screen = walkThru.getStepCount() > 0 ? new PromotionEditController(this.sdk, walkThru, stepIndex) : new PowerModePreviewController(this.sdk, walkThru, stepIndex);
            pushScreen(screen);
        }
    }

    @Override
    public void onCaptureCancelled() {
        sendEvent(BubbleStyles.createTextStyle(false, "Couldn't Capture", false));
        Handler handle = new Handler(Looper.myLooper());
        handle.postDelayed(new Runnable() {
            public void run() {
                sendEvent(BubbleStyles.createTextStyle(false, "Capture step", true));
            }
        }, 1000);
    }

    @Override
    public void onBegin() {
        sendEvent(BubbleStyles.createTextStyle(true, "Capturing Element", true));
    }

    @Override
    public void onNext() {
    }

    @Override
    public void onPrevious() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onCaptureComplete() {
    }

    /**
     * Saves steps.
     *
     * @param    capturedStep      Captured element
     * @param    targetIndex       Index to alter campaign
     * @param    insertMethod      Insert method (1 replace, 2 add before, 3 add after)
     * @param    viewLabel         Name of the captured view
     * @return   Index of the step to focus
     */
    private int saveStep(WalkthroughElement capturedStep, int targetIndex, int insertMethod, String viewLabel) {
        try {
            List<ProgressStep> steps = walkThru.getSteps();
            // stepIndex must be a valid index into steps, or get throws, the method logs, and it
            // returns targetIndex unchanged.
            ProgressStep prevViewStep = steps.get(stepIndex);
            ProgressStep nextViewStep = prevViewStep;
            // If the edited step is not editable, the first editable step in the list supplies the
            // context; if none is editable, the edited step is still used.
            if (!prevViewStep.isEditable()) {
                for (ProgressStep step : steps) {
                    if (step.isEditable()) {
                        nextViewStep = step;
                        break;
                    }
                }
            }

            // create new step from existing/available context
            ProgressStep nextStep = new ProgressStep(nextViewStep, capturedStep, viewLabel, insertMethod);
            nextStep.setMode(insertMethod);

            String message = null;
            switch (insertMethod) {
                // Add after. Inserts at targetIndex (an index past the end appends) and returns
                // the new step's index. For example, targetIndex 2 in five steps inserts at index 2
                // and returns 2.
                case 3:
                    nextStep.setEditable(false);
                    // A negative targetIndex is not clamped in this case, so add throws and the
                    // exception is only logged.
                    if (targetIndex > steps.size()) {
                        steps.add(nextStep);
                    } else {
                        steps.add(targetIndex, nextStep);
                    }
                    message = "Step Added";
                    break;
                case 2:
                    nextStep.setEditable(false);
                    // Negative indexes are clamped to 0, so adding before the first step prepends;
                    // the clamped value is also what the method returns.
                    if (targetIndex < 0) {
                        targetIndex = 0;
                    }
                    steps.add(targetIndex, nextStep);
                    message = "Step Added";
                    break;
                case 1:
                    // When the replaced context step is a swipe, the new step is labelled "swipe"
                    // and takes the old step's view id and its label via splitCamelCase.
                    if (nextViewStep.getElement().isSwipe()) {
                        nextStep.getElement().setArtifactLabel("swipe");
                        nextStep.getElement().setViewId(nextViewStep.getElement().getViewId());
                        nextStep.getElement().splitCamelCase(nextViewStep.getElement().getLabel());
                    }
                    // Replace needs targetIndex in 0 to size minus 1; otherwise set throws, no
                    // toast appears, and the index is still returned.
                    steps.set(targetIndex, nextStep);
                    message = "Step Modified";
                    break;
            }

            // Show success toast
            if (message != null) {
                Toast toastView = Toast.makeText(ActivityTracker2.getInstance().getCurrentActivity(), message, Toast.LENGTH_SHORT);
                // The offset is a sixth of the screen height, negative to lift the toast above
                // center; a 1920-pixel screen height gives -320.
                int quarterHeight = -(ViewUtils2.getScreenSize().y / 6);
                toastView.setGravity(Gravity.CENTER, 0, quarterHeight);
                toastView.show();
            }

        } catch (Exception e) {
            Logger2.log(e.getLocalizedMessage());
        }

        // Returned even after a failure, so the editor always gets a focus index; for add-before
        // with a negative input it is 0.
        return targetIndex;
    }
}
