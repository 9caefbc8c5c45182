/*
 * A row of pulsing dots that shows loading. init reads radius, dot count and colour from
 * attributes and makes one Paint per dot. It also builds a looping animator from 1.0 to 0.5 whose
 * updates fade the current dot and brighten the next one. Each repeat moves the current index on,
 * wrapping after the last dot. onMeasure forces an exact size from radius and count, onDraw draws
 * the dots left to right, and window visibility starts, resumes or pauses the animator.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;

public class LoadingView extends View implements Animator.AnimatorListener {

    private Paint[] mPaints;
    private float mRadius;
    private ValueAnimator mAnimator;
    private int mLastAnimatedIndex;
    private int mPositionY;
    /**
     * Spacing between dot centres, in radii; halved (integer 2) it also sizes each dot's cell as 4
     * radii wide and tall.
     */
    private static int PLACE_HOLDER_FACTOR = 4;

    public LoadingView(Context context) {
        super(context);
        init(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        float defaultRadius = UiTools.getPixelForDp(context, 4);
        int numberOfRounds = 3;
        @ColorInt int roundColor = context.getResources().getColor(R.color.sb_colour_primary);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
            if (a != null) {
                mRadius = a.getDimension(R.styleable.LoadingView_roundsRadius, defaultRadius);
                int number = a.getInt(R.styleable.LoadingView_roundsNumber, numberOfRounds);
                // A count of 0 or 1 from attributes is ignored, and the default of 3 dots is kept.
                if (number > 1) {
                    numberOfRounds = number;
                }
                roundColor = a.getColor(R.styleable.LoadingView_roundsColor, roundColor);
                a.recycle();
            }
        }

        // This covers the path with no attrs, where mRadius is still 0, as well as a radius
        // attribute that is not positive.
        if (mRadius <= 0) {
            mRadius = defaultRadius;
        }

        setBackgroundColor(Color.TRANSPARENT);

        Paint mainPaint = new Paint();
        mainPaint.setDither(true);
        mainPaint.setAntiAlias(true);
        int alpha = 127;
        mainPaint.setAlpha(alpha);
        // setColor replaces the whole ARGB value, so the alpha set just above is overwritten by
        // roundColor's own alpha.
        mainPaint.setColor(roundColor);

        mPaints = new Paint[numberOfRounds];
        mPaints[0] = mainPaint;

        for (int i = 1; i < mPaints.length; i++) {
            // The copies start with the main paint's settings, but the animator sets each one's
            // alpha on its own.
            mPaints[i] = new Paint(mainPaint);
        }

        mAnimator = ValueAnimator.ofFloat(1.0f, 0.5f);
        mAnimator.setDuration(500);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addListener(this);
        mAnimator.addUpdateListener(animation -> {
            // Alpha of the current dot goes 255 to 127; the next dot gets 255 - value + 127, going
            // 127 to 255. E.g. at 0.75: current 191, next 191.
            int value = (int) ((float) animation.getAnimatedValue() * 255);
            mPaints[mLastAnimatedIndex].setAlpha(value);
            mPaints[getNextIndex()].setAlpha(255 - value + alpha);
            postInvalidateOnAnimation();
        });
    }

    private int getNextIndex() {
        // The index wraps to 0 after the last dot, e.g. with 3 dots: 0 to 1, 1 to 2, 2 to 0.
        return mPaints.length - mLastAnimatedIndex > 1 ? mLastAnimatedIndex + 1 : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int positionX = 2;

        for (Paint paint : mPaints) {
            // Centres sit at 2r, 6r, 10r, and so on, one in the middle of each 4r cell.
            canvas.drawCircle(positionX * mRadius, mPositionY, mRadius, paint);
            positionX += PLACE_HOLDER_FACTOR;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The exact size ignores the parent's specs. E.g. radius 8 px and 3 dots: width 16 * 2 * 3
        // = 96, height 32, centre y 16.
        int maxWidth = (int) ((PLACE_HOLDER_FACTOR / 2 * mRadius) * 2 * mPaints.length);
        int maxHeight = (int) ((PLACE_HOLDER_FACTOR / 2 * mRadius) * 2);
        mPositionY = maxHeight > 0 ? maxHeight / 2 : 0;
        super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The animator runs only while the window is visible; otherwise it is paused, keeping its
        // progress for resume.
        if (visibility == VISIBLE) {
            if (!mAnimator.isStarted()) {
                mAnimator.start();
            } else if (mAnimator.isPaused()) {
                mAnimator.resume();
            }
        } else {
            if (!mAnimator.isPaused()) {
                mAnimator.pause();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // At each cycle's end the fading role passes to the next dot.
        mLastAnimatedIndex = getNextIndex();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // no action needed
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // no action needed
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // no action needed
    }
}
