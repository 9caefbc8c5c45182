/*
 * Extends AnimationDrawable so a one-shot run reports its end. Each frame advance, through start()
 * or run(), goes through checkLastFrame. Once the last frame is showing, checkLastFrame posts a
 * callback for after that frame's duration, and the callback calls the listener.
 */
package velnedex.corp.sportsbook.client.ui.view.animation;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;

/**
 * Frame animation that tells a listener when a one-shot run has shown its last frame for that
 * frame's duration.
 */
public class CustomAnimationDrawable extends AnimationDrawable {

    public interface AnimationFinishedListener {
        void onAnimationFinished();
    }

    private AnimationFinishedListener mAnimationFinishedListener;
    private boolean mFinishScheduled;

    private final Runnable mFinishRunnable = () -> {
        mFinishScheduled = false;
        final AnimationFinishedListener listener = mAnimationFinishedListener;
        if (listener != null) {
            listener.onAnimationFinished();
        }
    };

    public void setAnimationFinishedListener(AnimationFinishedListener listener) {
        mAnimationFinishedListener = listener;
    }

    @Override
    public void start() {
        // Restarting drops a finish callback still pending from the previous run, so the listener
        // doesn't fire partway through the new run.
        if (mFinishScheduled) {
            unscheduleSelf(mFinishRunnable);
            mFinishScheduled = false;
        }
        super.start();
        checkLastFrame();
    }

    @Override
    public void run() {
        super.run();
        checkLastFrame();
    }

    private void checkLastFrame() {
        final int frames = getNumberOfFrames();
        // mFinishScheduled keeps one callback pending at a time. With a single frame the check
        // already matches right after start().
        if (isOneShot() && !mFinishScheduled && frames > 0 && getCurrent() == getFrame(frames - 1)) {
            mFinishScheduled = true;
            scheduleSelf(mFinishRunnable, SystemClock.uptimeMillis() + getDuration(frames - 1));
        }
    }
}
