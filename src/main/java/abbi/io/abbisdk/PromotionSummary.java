/*
 * Captures a promotion's configuration together with the preview's display options. The
 * constructor reads the name, events holder, timestamp, start step, step count and index, step
 * list and page count from a PromotionConfig. It takes the overlay, highlight and skip flags as
 * arguments. Only selectedIndex and stepsShown can change after construction.
 */
package abbi.io.abbisdk;

import java.util.List;

public class PromotionSummary {
    private String name;
    private PromotionEventsData.PromotionEventsHolder promotionData;
    private long timestamp;
    private ProgressStep startStep;
    private int stepCount;
    private int stepIndex;
    private List<ProgressStep> steps;
    private int pageCount;
    private boolean showOverlay;
    private boolean showHighlights;
    private boolean allowSkip;
    /**
     * Starts at 0 until setSelectedIndex changes it.
     */
    private int selectedIndex = 0;
    /**
     * How many times the preview showed a step of the summarized walkthrough.
     */
    private int stepsShown;

    /**
     * promotionConfig and its getPromotionEventsData() must both be non-null, since both are
     * dereferenced here.
     */
    public PromotionSummary(PromotionConfig promotionConfig, boolean showOverlay, boolean showPageHighlights, boolean allowSkip) {
        name = promotionConfig.getName();
        promotionData = promotionConfig.getPromotionEventsData().getEventsHolder();
        timestamp = promotionConfig.getPromotionEventsData().getTimestamp();
        startStep = promotionConfig.getStartStep();
        stepCount = promotionConfig.getStepCount();
        stepIndex = promotionConfig.getStepIndex();
        steps = promotionConfig.getSteps();
        pageCount = promotionConfig.getPageCount();
        this.showOverlay = showOverlay;
        showHighlights = showPageHighlights;
        this.allowSkip = allowSkip;
    }


    public String getName() {
        return name;
    }

    public void setStepsShown(int stepsShown) {
        this.stepsShown = stepsShown;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public PromotionEventsData.PromotionEventsHolder getPromotionData() {
        return promotionData;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ProgressStep getStartStep() {
        return startStep;
    }

    public int getStepCount() {
        return stepCount;
    }

    public int getStepIndex() {
        return stepIndex;
    }

    public List<ProgressStep> getSteps() {
        return steps;
    }

    public int getPageCount() {
        return pageCount;
    }

    public boolean isShowOverlay() {
        return showOverlay;
    }

    public boolean isShowHighlights() {
        return showHighlights;
    }

    public boolean isAllowSkip() {
        return allowSkip;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
