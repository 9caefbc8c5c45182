/*
 * Steps through a walkthrough's ProgressSteps, handing each one to a DelayedStepRunner and
 * reporting progress to its StepListeners. startWalkThrough resets the player and plays the step
 * at the requested index. The runner's callbacks then drive it: finishing or dismissing a step
 * sends a step click and advances, and a failed step stops the walkthrough. targetIndex marks the
 * step where onPromoShown fires and started becomes true; until then, advance replays the same
 * index instead of moving on.
 */
package abbi.io.abbisdk;

import java.util.ArrayList;

public final class WalkThroughPlayer implements DelayedStepRunner.StepListener {
    private PromotionConfig walkThrough;
    private int currentIndex;
    private int targetIndex;
    private ArrayList<StepListener> listeners = new ArrayList<>();
    private boolean started = false;
    private boolean finished = false;
    private DelayedStepRunner stepRenderer;
    private ProgressStep currentStep;
    private ProgressStep previousStep;

    public WalkThroughPlayer(StepListener listener) {
        listeners.add(listener);
        currentIndex = 0;
        targetIndex = 0;
        stepRenderer = new DelayedStepRunner(this);
    }

    /**
     * Silently skips an index that has no step; otherwise it updates both indices and plays the
     * step.
     */
    private void playStepAtIndex2(int i) {
        if (walkThrough == null) {
            Logger2.error("playStepAtIndex() called with empty step object at index: " + i);
            return;
        }

        ProgressStep step = walkThrough.getStep(i);
        if (step != null) {
            currentIndex = i;
            walkThrough.setCurrentIndex(currentIndex);
            playStep(step);
        }
    }

    private void playStep(ProgressStep step) {
        if (step == null) {
            Logger2.error("PlayStep() called with empty step object");
            return;
        }

        previousStep = currentStep;
        currentStep = step;

        // Impressions are sent here only for content types 3 and 4. Listeners hear of the index
        // change right after the runner is scheduled.
        if (currentStep.getContentType() == 3 || currentStep.getContentType() == 4) {
            EventTracker.sendStepImpression(walkThrough, currentStep, previousStep);
        }

        stepRenderer.schedule(step);

        for (StepListener listener : listeners) {
            listener.onStepIndexChanged(walkThrough, currentIndex);
        }
    }

    /**
     * finished and walkThrough are kept, so getPromotionId still answers after a reset, and
     * advance stays blocked once the walkthrough is completed.
     */
    private void reset() {
        stepRenderer.cancel();
        currentStep = null;
        started = false;
        targetIndex = 0;
        currentIndex = 0;
    }

    private void showCurrentStep() {
        // started is set inside the listener loop, so with no listeners it stays false and advance
        // keeps replaying the current step.
        if (currentIndex == targetIndex) {
            for (StepListener listener : listeners) {
                listener.onPromoShown(walkThrough);
                started = true;
            }
        }

        EventTracker.sendStepClick(walkThrough, currentStep, previousStep, 0);

        advance();
    }

    public void replayCurrentStep() {
        if (currentStep != null) {
            playStepAtIndex2(currentIndex);
        }
    }

    public void addListener(StepListener stepListener) {
        if (stepListener == null) {
            return;
        }
        if (!listeners.contains(stepListener)) {
            listeners.add(stepListener);
        }
    }

    public void removeListener(StepListener stepListener) {
        listeners.remove(stepListener);
    }

    @Override
    public ProgressStep getWalkthrough() {
        // Returns the step after the config's current index, or null at the last step; walkThrough
        // must already be set.
        int index = walkThrough.getCurrentIndex();
        int nextIndex = index + 1;
        if (nextIndex >= walkThrough.getStepCount())
            return null;
        return walkThrough.getStep(nextIndex);
    }

    @Override
    public void onElement(ClickedElement element) {
        // Reports the promotion as shown, as showCurrentStep does, then reports the step exit with
        // the element; onWaiting passes a null element.
        if (currentIndex == targetIndex) {
            for (StepListener listener : listeners) {
                listener.onPromoShown(walkThrough);
                started = true;
            }
        }

        for (StepListener listener : listeners) {
            listener.onStepExit(walkThrough, previousStep, currentStep, element);
        }
    }

    public void startWalkThrough(PromotionConfig promotion, int index) {
        // A null promotion still resets the player.
        reset();
        if (promotion != null) {
            finished = false;
            this.walkThrough = promotion;
            this.targetIndex = index;
            playStepAtIndex2(index);
        } else {
            Logger2.error("playWalkThrough() failed with wt promotion object == null!!");
        }
    }

    @Override
    public void onWaiting() {
        onElement(null);
    }

    @Override
    public void onDismiss() {
        showCurrentStep();
    }

    @Override
    public void onFinish() {
        showCurrentStep();
    }

    @Override
    public void onStepDone(boolean success) {
        // Listeners get onStepReady whether or not the step succeeded. On failure they also get
        // onPromoStopped and the player resets.
        for (StepListener listener : listeners) {
            listener.onStepReady(walkThrough, currentStep);
        }

        if (!success) {
            for (StepListener listener : listeners) {
                listener.onPromoStopped(walkThrough);
            }
            reset();
        }
    }

    public void previousStep() {
        // Does nothing at index 0. Otherwise it plays the step before, through the same path as a
        // forward move.
        if (currentIndex > 0) {
            currentIndex--;
            walkThrough.setCurrentIndex(currentIndex);
            playStepAtIndex2(currentIndex);
        }
    }

    public void advance() {
        if (finished) {
            return;
        }

        if (started) {
            // Once started, the last index (step count minus 1) completes the walkthrough: with 4
            // steps, advancing from index 3 completes it, while advancing from 2 moves to 3.
            if (currentIndex >= walkThrough.getStepCount() - 1) {
                for (StepListener listener : listeners) {
                    listener.onPromoCompleted(walkThrough);
                }
                finished = true;
                reset();
                return;
            }

            // Before moving on, the skip state of the step being left is set from its skippable
            // flag.
            walkThrough.getCurrentStep().getPromotionEventsData().setSkipState(
                    walkThrough.getCurrentStep().getPromotionEventsData().isSkippable()
                            ? SdkConsts.SkipState.SKIPPABLE : SdkConsts.SkipState.DEFAULT
            );
            currentIndex++;
            walkThrough.setCurrentIndex(currentIndex);
        }

        playStepAtIndex2(currentIndex);
    }

    public void stop() {
        // Listeners get onPromoFinished whenever a walkthrough was ever set. Since reset keeps
        // walkThrough, a second stop reports it again.
        if (walkThrough != null) {
            for (StepListener listener : listeners) {
                listener.onPromoFinished(walkThrough);
            }
        }
        reset();
    }

    /**
     * Drops the walkthrough without reporting it to the listeners.
     */
    public void destroy() {
        reset();
    }

    public ProgressStep getCurrentStep() {
        return currentStep;
    }

    public ProgressStep getPreviousStep() {
        return previousStep;
    }

    public long getPromotionId() {
        if (walkThrough == null) {
            return -1;
        }
        return walkThrough.getPromotionId();
    }

    public interface StepListener {
        void onStepReady(PromotionConfig promo, ProgressStep step);

        void onStepExit(PromotionConfig promo, ProgressStep prev, ProgressStep current, ClickedElement element);

        void onPromoCompleted(PromotionConfig promo);

        void onPromoFinished(PromotionConfig promo);

        void onStepIndexChanged(PromotionConfig promo, int newIndex);

        void onPromoStopped(PromotionConfig promo);

        void onPromoShown(PromotionConfig promo);
    }
}
