package abbi.io.abbisdk;

/**
 * Plays one kind of walkthrough step. DelayedStepRunner tries it up to getPriority() times,
 * getTimeout() milliseconds apart, until it reports a result.
 */
public interface StepHandler {
    int getPriority();

    int getTimeout();

    void execute(ProgressStep step, DelayedStepRunner.StepCallback callback);
}
