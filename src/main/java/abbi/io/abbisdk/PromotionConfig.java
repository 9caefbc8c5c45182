package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.view.ViewGroup;

import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A walkthrough: a promotion of type "walkthrough" with its "steps" (see {@link ProgressStep}),
 * "modal", "overlay":{"touchable":false} and "animation":{AnimationConfig},
 * the index of the step being played, and where the current step was found on screen.
 */
public class PromotionConfig extends WMPromotionObject {
    private final List<ProgressStep> steps = new ArrayList<>();
    private int currentIndex;
    private HighlightShape highlightShape;
    private ViewGroup viewGroup;
    private ViewGroup parentViewGroup;
    private int viewIndex;
    private ClickedElement clickedElement;
    private int[] initialLocation;
    private final AnimationConfig defaultAnimationConfig;
    private final boolean modal;
    private final Overlay overlay;

    /**
     * The walkthrough's overlay over the app: whether taps pass through it to the app
     * ({"overlay":{"touchable":true}}), and the spotlight cut around the current target.
     */
    public class Overlay {
        private final boolean touchable;

        Overlay(JSONObject json) {
            touchable = json != null && json.optBoolean("touchable");
        }

        public boolean isTouchable() {
            return touchable;
        }

        /**
         * The highlight around the current target; empty before a target was found.
         */
        public HighlightShape getSpotlight() {
            return highlightShape != null ? highlightShape : new HighlightShape(null, null, new RectF());
        }

        /**
         * A web step was shown: the spotlight moves to its element.
         */
        public void onStepShown(ElementData element) {
            if (element != null) {
                View target = highlightShape != null ? highlightShape.getTargetView() : null;
                setHighlightShape(new HighlightShape(highlightShape != null ? highlightShape.getSource() : null, target, element.getBounds()));
            }
        }
    }

    public PromotionConfig(JSONObject json) {
        super(json);
        JSONObject animation = json.optJSONObject("animation");
        defaultAnimationConfig = animation == null ? null : new AnimationConfig(animation);
        modal = json.optBoolean("modal");
        overlay = new Overlay(json.optJSONObject("overlay"));
        JSONArray stepsJson = json.optJSONArray("steps");
        if (stepsJson != null) {
            for (int i = 0; i < stepsJson.length(); i++) {
                JSONObject step = stepsJson.optJSONObject(i);
                if (step != null) {
                    steps.add(new ProgressStep(step));
                }
            }
        }
    }

    public List<ProgressStep> getSteps() {
        return steps;
    }

    public int getStepCount() {
        return steps.size();
    }

    /**
     * Null for an index outside the steps.
     */
    public ProgressStep getStep(int index) {
        if (index < 0 || index >= steps.size()) {
            return null;
        }
        return steps.get(index);
    }

    public ProgressStep getStartStep() {
        return getStep(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getStepIndex() {
        return currentIndex;
    }

    public ProgressStep getCurrentStep() {
        return getStep(currentIndex);
    }

    @Override
    public boolean isCurrentStepWT() {
        return getCurrentStep() != null;
    }

    /**
     * The current step's display settings.
     */
    public StepData.DisplaySettings getDisplaySettings() {
        ProgressStep step = getCurrentStep();
        return step != null ? step.getStepData().getDisplaySettings() : new StepData(null).getDisplaySettings();
    }

    /**
     * The number of different screens the steps are on; steps without a screen count as one.
     */
    public int getPageCount() {
        Set<String> screens = new HashSet<>();
        for (ProgressStep step : steps) {
            screens.add(String.valueOf(step.getStepData().getScreen()));
        }
        return screens.size();
    }

    public HighlightShape getHighlightShape() {
        return highlightShape;
    }

    /**
     * Also records where the target is now, as its initial location.
     */
    public void setHighlightShape(HighlightShape highlightShape) {
        this.highlightShape = highlightShape;
        initialLocation = getTargetLocation();
    }

    /**
     * The highlight drawn behind a promotion of this walkthrough.
     */
    public HighlightShape getBackgroundStyle() {
        return overlay.getSpotlight();
    }

    /**
     * Where the target view is on screen now, {x, y}; {0, 0} without one.
     */
    public int[] getTargetLocation() {
        View target = highlightShape != null ? highlightShape.getTargetView() : null;
        return ViewLocator.getLocation(target);
    }

    public int[] getInitialLocation() {
        return initialLocation != null ? initialLocation : new int[2];
    }

    public int[] getUpdatedLocation() {
        return getTargetLocation();
    }

    /**
     * True when the target moved since it was found.
     */
    public boolean isLocationUpdated() {
        return !Arrays.equals(getInitialLocation(), getUpdatedLocation());
    }

    /**
     * True when the current step's target is a web page element.
     */
    public boolean isWebElement() {
        return clickedElement != null && clickedElement.getElementData() != null;
    }

    /**
     * Null when neither the walkthrough nor its step has an animation.
     */
    public AnimationConfig getDefaultAnimationConfig() {
        return defaultAnimationConfig;
    }

    /**
     * A modal walkthrough keeps the app under it from being used.
     */
    public boolean isModal() {
        return modal;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    /**
     * True when a step runs by itself (an automated step).
     */
    @Override
    public boolean isCampaignHasAutoSteps() {
        for (ProgressStep step : steps) {
            if (step.isAutomate()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The number of steps edited in power mode.
     */
    public int getEditCount() {
        int count = 0;
        for (ProgressStep step : steps) {
            if (step.getMode() != 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * The number of steps after the current one.
     */
    public int getBadgeCount() {
        return Math.max(0, steps.size() - currentIndex - 1);
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    public void setParentViewGroup(ViewGroup parentViewGroup) {
        this.parentViewGroup = parentViewGroup;
    }

    public void setViewIndex(int viewIndex) {
        this.viewIndex = viewIndex;
    }

    public ClickedElement getClickedElement() {
        return clickedElement;
    }

    public void setClickedElement(ClickedElement clickedElement) {
        this.clickedElement = clickedElement;
    }
}
