/*
 * Steps a selection outward from a captured view, or through elements loaded for a tapped WebView,
 * and reports each new target to a ViewListener. start fixes the anchor and sets the step index to
 * 0. next and previous move stepIndex and then, depending on whether the current step is valid,
 * either walk that many parents up from the anchor or show the cached or newly loaded element at
 * that index. stopIndex records the last reachable step, and the anchor, index, cache and current
 * ClickedElement are shared by all methods until reset clears them.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Moves the selection step by step from a captured view up through its
 * parents, or through a sequence of loaded web elements, and keeps the
 * selected element as a {@link ClickedElement}.
 */
public class TourNavigator {
    /**
     * -1 means no last step is known yet; otherwise this is the index where the top of the view
     * tree or the last element was reached.
     */
    private int stopIndex = -1;
    /**
     * Held weakly so the navigator does not keep the captured view alive.
     */
    private WeakReference<View> anchor;
    private ClickedElement currentStep;
    private int stepIndex;
    /**
     * Elements already shown, indexed by step, so moving back to an earlier step reuses them
     * instead of loading again.
     */
    private List<ElementData> shownSteps;
    private ViewListener viewListener;

    /**
     * Calls in this class pass either a view, possibly null, with null bounds, or null with an
     * element's bounds.
     */
    public interface ViewListener {
        void onFinished();
        void onAnchorChanged(View anchor, RectF highlight, boolean animate);
    }

    public interface StepListener {
        void onFinished();
        void onStepLoaded(ElementData element, boolean withinStopIndex);
    }

    public TourNavigator(ViewListener viewListener) {
        this.viewListener = viewListener;
        this.shownSteps = new ArrayList<>();
    }

    // Walks stepIndex parents up from the anchor; remembers the step at which the top was reached.
    private View resolveAnchorView(boolean notifyViewListener) {
        // At stepIndex 2 the loop returns the grandparent, and if that grandparent's parent is
        // missing or not a View, stopIndex becomes 2. A WebView anchor or a cleared anchor is
        // returned as is, without walking.
        View anchorView = anchor.get();
        if(anchorView != null && !(anchorView instanceof WebView)) {
            try {
                for(int i = 0; i < stepIndex; i++) {
                    // A missing parent before the walk ends returns null at once, so neither
                    // stopIndex nor the listener is touched.
                    if(anchorView == null || anchorView.getParent() == null) {
                        return null;
                    }
                    // A ViewParent that is not a View makes this cast throw ClassCastException;
                    // the catch logs it and the walk stops at the last view reached.
                    anchorView = (View)anchorView.getParent();
                }
            } catch (Exception e) {
                Logger2.error(e.getMessage());
            }
            if(anchorView.getParent() == null || !(anchorView.getParent() instanceof View)) {
                stopIndex = stepIndex;
            }
        }
        // The listener is notified with the resolved view even when it is null.
        if(notifyViewListener) viewListener.onAnchorChanged(anchorView, null, true);
        return anchorView;
    }

    /**
     * An index inside the cache reuses the stored element. Otherwise the loader fetches the next
     * element, which is shown, appended and reported when non-null, and the loader's onFinished is
     * forwarded to the listener.
     */
    private void showCurrentStep() {
        if(anchor.get() == null) return;
        if(stepIndex < shownSteps.size()) {
            ElementData current = shownSteps.get(stepIndex);
            // For a cached step, withinStopIndex is recomputed from the current stopIndex, so a
            // step already marked as last stays marked.
            showStep(current, stopIndex == -1 || stepIndex < stopIndex);
            RectF bounds = current.getBounds();
            viewListener.onAnchorChanged(null, bounds, true);
        } else {
            ElementLoader.getInstance().loadNextStep(new StepListener() {
                @Override
                public void onFinished() {
                    viewListener.onFinished();
                }

                @Override
                public void onStepLoaded(ElementData loadedElement, boolean withinStopIndex) {
                    if(loadedElement != null) {
                        showStep(loadedElement, withinStopIndex);
                        // Appending puts the element at index size - 1, which equals stepIndex
                        // when steps are loaded one after another from the end of the cache.
                        shownSteps.add(loadedElement);
                        RectF bounds = loadedElement.getBounds();
                        viewListener.onAnchorChanged(null, bounds, true);
                    }
                }
            });
        }

        anchor.get();
    }

    /**
     * Replaces currentStep with a new ClickedElement carrying the element, the current activity's
     * class name when there is one, and the tracker's data. A step outside the stop range becomes
     * the last one; loading step 4 with withinStopIndex false sets stopIndex to 4.
     */
    public void showStep(ElementData current, boolean withinStopIndex) {
        Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
        currentStep = new ClickedElement();
        currentStep.setElementData(current);
        if(currentActivity != null) currentStep.setActivityName(currentActivity.getClass().getCanonicalName());
        currentStep.setTrackingData(EventTracker.getInstance().getData());
        if(!withinStopIndex) stopIndex = stepIndex;
    }

    /**
     * Only stepIndex is reset here; stopIndex, the cache and currentStep keep earlier values
     * unless reset ran before.
     */
    public void start(View init, int initX, int initY, boolean highlight) {
        anchor = new WeakReference<>(init);
        boolean foundCapture = false;
        stepIndex = 0;
        if(init instanceof WebView) {
            // The tap is converted to WebView-local coordinates: a tap at (300, 500) on a WebView
            // whose top-left is at (0, 200) on screen becomes (300, 300).
            final int[] location = new int[2];
            init.getLocationOnScreen(location);
            ElementLoader.getInstance().loadWebSteps(initX - location[0], initY - location[1], init, new ElementLoader.WebLoadListener() {
                @Override
                public void onNoSteps() {
                    viewListener.onFinished();
                }

                @Override
                public void onLoaded(PageElement loaded) {
                    if(loaded != null) {
                        // Any exception in this block is swallowed without logging, so a failing
                        // element produces no listener call.
                        try {
                            showStep(loaded.getClickedElement().getElementData(), true);
                            // The first step is cached for replay. Without highlight, the cache is
                            // emptied first, so later steps are loaded fresh.
                            if(!highlight) shownSteps.clear();
                            shownSteps.add(loaded.getClickedElement().getElementData());

                            RectF bounds = loaded.getClickedElement().getElementData().getBounds();
                            viewListener.onAnchorChanged(null, bounds, highlight);
                        } catch (Exception ignored) {}
                    }
                }
            });
        } else {
            // A view without a View parent is already the top, so step 0 becomes the last step.
            if(init.getParent() != null && init.getParent() instanceof View)
                foundCapture = true;
            if(!foundCapture) {
                stopIndex = stepIndex;
            }
            viewListener.onAnchorChanged(init, null, highlight);
        }
    }

    /**
     * Returns true when a target is ready. For a non-WebView anchor, or once a current step
     * exists, the view at stepIndex is resolved, and if it is not a WebView its view path becomes
     * the new currentStep via a round trip through JSON. A WebView anchor with no current step, a
     * cleared anchor, an unresolvable view or any exception while building gives false.
     */
    public boolean tryStartFromWebView() {
        if(anchor.get() == null) return false;
        if(!(anchor.get() instanceof WebView) || currentStep != null) {
            View root = resolveAnchorView(false);
            if(root == null) return false;
            if(!(root instanceof WebView)) {
                JSONObject tree;
                try {
                    Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
                    ViewPathBuilder builder = new ViewPathBuilder(root, currentActivity, true);
                    ClickedElement wrapper = builder.getWrapper();
                    tree = wrapper.toJson();
                    currentStep = new ClickedElement(tree);
                    currentStep.setActivityName(currentActivity.getClass().getCanonicalName());
                    currentStep.setTrackingData(EventTracker.getInstance().getData());
                } catch (Exception e) {
                    Logger2.error(e.toString());
                    return false;
                }
            }
            // A resolved WebView also returns true, with currentStep left as it was.
            return true;
        }
        return false;
    }

    public View getAnchorView() {
        return resolveAnchorView(false);
    }

    public ClickedElement getCurrentStep() {
        return currentStep;
    }

    /**
     * A valid current step moves through elements; otherwise the view walk runs and notifies the
     * listener with the new ancestor.
     */
    public void next() {
        stepIndex++;
        if(currentStep != null && currentStep.isValid()) {
            showCurrentStep();
        } else {
            resolveAnchorView(true);
        }
    }

    /**
     * Mirrors next: stepIndex is decremented before either path runs.
     */
    public void previous() {
        stepIndex--;
        if(currentStep != null && currentStep.isValid()) {
            showCurrentStep();
        } else {
            resolveAnchorView(true);
        }
    }

    public int getStepIndex() {
        return stepIndex;
    }

    /**
     * -1 means no limit; with stopIndex 3, steps 0 to 2 are within and step 3 onward is not.
     */
    public boolean isWithinStopIndex() {
        return stopIndex == -1 || stepIndex < stopIndex;
    }

    /**
     * Sets the anchor reference itself to null, so start must run again before any method that
     * reads the anchor.
     */
    public void reset() {
        anchor = null;
        currentStep = null;
        stepIndex = 0;
        stopIndex = -1;
        shownSteps.clear();
    }
}
