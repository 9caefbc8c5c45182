package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A walkthrough: a promotion of type "walkthrough" with its "steps" (see {@link ProgressStep}),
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

    public PromotionConfig(JSONObject json) {
        super(json);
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
        return getStep(0);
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

    public void setHighlightShape(HighlightShape highlightShape) {
        this.highlightShape = highlightShape;
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    public ViewGroup getParentViewGroup() {
        return parentViewGroup;
    }

    public void setParentViewGroup(ViewGroup parentViewGroup) {
        this.parentViewGroup = parentViewGroup;
    }

    public int getViewIndex() {
        return viewIndex;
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
