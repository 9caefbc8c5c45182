package velnedex.corp.sportsbook.client.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.ColorInt;

/**
 * Loading spinner drawn by its parent view: a faint ring (the bagel) with an arc that turns and
 * grows and shrinks while it turns. The spinner redraws its parent while shown; it can wait a
 * delay before it appears, so that short loads never show it.
 */
public class SpinnerDrawable extends DrawableWithPosition {

    private static final long TURN_DURATION_MS = 1000;
    private static final long SWEEP_DURATION_MS = 1600;
    private static final float MIN_SWEEP = 20f;
    private static final float MAX_SWEEP = 280f;
    private static final int BAGEL_ALPHA = 0x33;
    // Thickness of a spinner of fixed size, as a part of its size
    private static final float THICKNESS_FACTOR = 0.1f;

    private final View mParent;
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBagelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final boolean mFollowsParentSize;
    private float mThickness;

    private long mShowDelayMs;
    private long mShowAtMs;
    private boolean mShown;

    /**
     * Spinner that fills the parent's size (square, centred), see {@link #onParentSizeChanged}
     */
    public SpinnerDrawable(View parent, @ColorInt int color, float thickness) {
        mParent = parent;
        mThickness = thickness;
        mFollowsParentSize = true;
        initPaints(color);
        onParentSizeChanged(parent.getWidth(), parent.getHeight());
    }

    /**
     * Spinner of a fixed size, drawn where the parent asks with {@link #draw(Canvas, int, int)}
     */
    public SpinnerDrawable(View parent, @ColorInt int color, int width, int height) {
        mParent = parent;
        mFollowsParentSize = false;
        this.width = width;
        this.height = height;
        mThickness = Math.max(1f, Math.min(width, height) * THICKNESS_FACTOR);
        initPaints(color);
        setBounds(0, 0, width, height);
    }

    private void initPaints(@ColorInt int color) {
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mBagelPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(mThickness);
        mBagelPaint.setStrokeWidth(mThickness);
        setBagelColor(color);
    }

    public void setBagelColor(@ColorInt int color) {
        mArcPaint.setColor(color);
        mBagelPaint.setColor(color);
        mBagelPaint.setAlpha(BAGEL_ALPHA * mArcPaint.getAlpha() / 255);
        mParent.invalidate();
    }

    /**
     * @param delayMs time between showSpinnerWithDelay() and the spinner's first frame
     */
    public void setShowDelayMs(long delayMs) {
        mShowDelayMs = delayMs;
    }

    /**
     * A spinner that follows its parent's size becomes the largest centred square of the parent
     */
    public void onParentSizeChanged(int parentWidth, int parentHeight) {
        if (!mFollowsParentSize) {
            return;
        }
        final int size = Math.max(0, Math.min(parentWidth, parentHeight));
        width = size;
        height = size;
        final int left = (parentWidth - size) / 2;
        final int top = (parentHeight - size) / 2;
        setBounds(left, top, left + size, top + size);
    }

    public void showSpinnerWithDelay() {
        if (mShown) {
            return;
        }
        mShown = true;
        mShowAtMs = SystemClock.uptimeMillis() + mShowDelayMs;
        mParent.postInvalidateOnAnimation();
    }

    public void hideSpinner() {
        if (mShown) {
            mShown = false;
            mParent.invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas, int left, int top) {
        if (!mShown || width <= 0 || height <= 0) {
            return;
        }
        final long now = SystemClock.uptimeMillis();
        if (now < mShowAtMs) {
            mParent.postInvalidateDelayed(mShowAtMs - now);
            return;
        }

        final float inset = mThickness / 2;
        mOval.set(left + inset, top + inset, left + width - inset, top + height - inset);
        canvas.drawOval(mOval, mBagelPaint);

        final long elapsed = now - mShowAtMs;
        final float rotation = 360f * (elapsed % TURN_DURATION_MS) / TURN_DURATION_MS;
        // The sweep grows during the first half of its period and shrinks during the second
        final float sweepPhase = (float) (elapsed % SWEEP_DURATION_MS) / SWEEP_DURATION_MS;
        final float sweepFraction = sweepPhase < 0.5f ? sweepPhase * 2 : (1f - sweepPhase) * 2;
        final float sweep = MIN_SWEEP + (MAX_SWEEP - MIN_SWEEP) * sweepFraction;
        canvas.drawArc(mOval, rotation - 90f, sweep, false, mArcPaint);

        mParent.postInvalidateOnAnimation();
    }

    @Override
    public void setAlpha(int alpha) {
        mArcPaint.setAlpha(alpha);
        mBagelPaint.setAlpha(BAGEL_ALPHA * alpha / 255);
        mParent.invalidate();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mArcPaint.setColorFilter(colorFilter);
        mBagelPaint.setColorFilter(colorFilter);
        mParent.invalidate();
    }
}
