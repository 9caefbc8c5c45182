/*
 * Schedules one step at a time on the main looper. schedule looks up the StepHandler for the
 * step's type, uses its getPriority value as the number of attempts and its getTimeout value as
 * the delay in milliseconds, and posts a runnable that calls the handler's execute. The handler
 * answers through a fresh StepCallback. A failure reposts the same runnable until the attempts run
 * out; a result cancels it and forwards to the StepListener according to the step type.
 * mPendingRunnable marks a step in progress, and a new step can be scheduled only after cancel has
 * cleared it.
 */
package abbi.io.abbisdk;

import android.os.Handler;
import android.os.Looper;

/*
 * Runs the handler of a step after a delay and retries it until it succeeds or its attempts run out.
 */
public class DelayedStepRunner {

    /**
     * Passed to StepHandler.execute. onResult and onFailed drive the retry loop. The two getters
     * give the handler the listener's current step and the screen recorded at the last result.
     */
    public interface StepCallback {
        void onResult(ClickedElement element);
        void onFailed();
        ProgressStep getWalkthrough();
        String getCurrentScreen();
    }

    public interface StepListener {
        void onElement(ClickedElement result);
        void onWaiting();
        void onDismiss();
        void onFinish();
        void onStepDone(boolean waiting);
        ProgressStep getWalkthrough();
    }

    /**
     * Attempts left for the pending step. For example, a handler giving 40 with a 500 ms delay
     * allows 40 attempts: the first is posted after 500 ms and each retry 500 ms after a failure.
     */
    private int mRemainingCount;
    private int mDelayMillis;
    /**
     * Set when a result arrives and kept across steps, so it is null only until the runner's first
     * result.
     */
    private String mCurrentScreen = null;

    private Runnable mPendingRunnable;
    /**
     * Bound to the main looper, so every attempt runs on the UI thread no matter which thread
     * called schedule.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private StepListener mRunnerListener;

    public DelayedStepRunner(StepListener runnerCallback) {
        mRunnerListener = runnerCallback;
    }

    public void cancel() {
        if (mPendingRunnable == null) {
            return;
        }
        mHandler.removeCallbacks(mPendingRunnable);
        mPendingRunnable = null;
    }

    public synchronized void schedule(final ProgressStep walkthrough) {
        // A second schedule call while a step is pending is ignored, not queued.
        if (mPendingRunnable != null) {
            return;
        }

        final StepHandler stepHandler = StepHandlers.forType(walkthrough.getType());

        mRemainingCount = stepHandler.getPriority();
        mDelayMillis = stepHandler.getTimeout();

        mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    stepHandler.execute(walkthrough, new StepCallback() {
                        @Override
                        public void onFailed() {
                            // With a starting count of 1 or less, the first failure already ends
                            // the step.
                            mRemainingCount--;
                            final boolean willRetry = mRemainingCount > 0;

                            if (willRetry) {
                                mHandler.postDelayed(mPendingRunnable, mDelayMillis);
                            } else {
                                cancel();
                            }

                            // Called after every failure: with true when another attempt has been
                            // posted, and with false once the step has been given up.
                            mRunnerListener.onStepDone(willRetry);
                        }

                        @Override
                        public void onResult(ClickedElement element) {

                            // The screen is captured before cancel so that getCurrentScreen
                            // reports where the result happened.
                            mCurrentScreen = EventTracker.getInstance().getCurrentScreen();
                            cancel();

                            // Types outside 0 to 4 are consumed silently: the step is cancelled
                            // but no listener method runs.
                            switch (walkthrough.getType()) {
                                case 0:
                                case 1:
                                    mRunnerListener.onElement(element);
                                    break;
                                case 2:
                                    mRunnerListener.onWaiting();
                                    break;
                                case 3:
                                    mRunnerListener.onDismiss();
                                    break;
                                case 4:
                                    mRunnerListener.onFinish();
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public ProgressStep getWalkthrough() {
                            return mRunnerListener.getWalkthrough();
                        }

                        @Override
                        public String getCurrentScreen() {
                            return mCurrentScreen;
                        }
                    });
                } catch (Exception error) {
                    // An exception thrown by execute itself is only logged. No retry is posted and
                    // mPendingRunnable stays set, so later schedule calls return early until
                    // cancel is called.
                    Logger2.log(error.toString());
                }
            }
        };

        // run the first attempt after the handler's delay
        mHandler.postDelayed(mPendingRunnable, mDelayMillis);
    }
}
