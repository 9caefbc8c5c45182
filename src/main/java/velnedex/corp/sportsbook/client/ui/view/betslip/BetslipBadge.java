/*
 * Draws and animates the betslip badge: a rectangle with a zigzag lower edge, three dashes while
 * idle, and a count that fades in once the outline turns to the accent colour. A presenter decides
 * which state the badge shows. It is created and bound on attach and dropped on detach, and it
 * calls showEmpty, animateIncrement, animateDecrement, showCount, showProgress and showSuccess.
 * Each of these first cancels pending work through removeAllCallback, and applyNewState then swaps
 * the visible child view and the title text. The animators write the shared fields
 * mStrokeProgress, mFillProgress and mIncrementProgress, each running from 0 to OVER_ANIMATE, and
 * onDraw rebuilds mPath from them on every frame. Clicks are tracked and sent to the presenter,
 * with a different call while a placed bet is shown.
 */
package velnedex.corp.sportsbook.client.ui.view.betslip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.AnimationTools;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.view.animation.VirginDrawable;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Core;
import velnedex.corp.sportsbook.core.float_menu.BetslipBadgePresenter;
import velnedex.corp.sportsbook.core.float_menu.IBetslipBadge;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.Navigation;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BetslipBadge extends FrameLayout implements IBetslipBadge, View.OnClickListener {

    /**
     * Pairs the child view id made visible for a badge state with the string resource shown in the
     * title view.
     */
    private static class ViewState {
        final int viewId;
        final int titleStringId;

        private ViewState(int viewId, int titleStringId) {
            this.viewId = viewId;
            this.titleStringId = titleStringId;
        }
    }

    /**
     * Length in milliseconds of each stroke, fill, increment, decrement and count-fade animation.
     */
    private static final int ANIM_DURATION = 200;
    private static final int TURNS_COUNT = 8;
    private static final int BOTTOM_TRIANGLES_COUNT = 4;
    /**
     * The success icon stays at full size for SHOW_SUCCESS_DELAY, 2000 ms, then shrinks for
     * SHOW_SUCCESS_DURATION, 5000 - 2000 = 3000 ms, so the success display ends about 5 s after
     * showSuccess.
     */
    private static final long SHOW_SUCCESS_DELAY = TimeUnit.SECONDS.toMillis(2);
    private static final long SHOW_SUCCESS_DURATION = TimeUnit.SECONDS.toMillis(5) - SHOW_SUCCESS_DELAY;
    /**
     * End value of every progress animation. fillBottomLines stops at mRect.right * (progress -
     * ANGLE_TANGENT), so the zigzag edge reaches the right side only when progress is
     * ANGLE_TANGENT + 1, while the top edge gets there earlier; this gives the slanted sweep.
     */
    private static final float OVER_ANIMATE = (float) (VirginDrawable.ANGLE_TANGENT + 1);
    /**
     * Holds one shared ViewState per state. mState is compared with these instances using ==,
     * which works because each state maps to a single object.
     */
    private final static Map<BetslipBadgePresenter.BadgeState, ViewState> STATES_DATA;

    static {
        Map<BetslipBadgePresenter.BadgeState, ViewState> map = new EnumMap<>(BetslipBadgePresenter.BadgeState.class);
        // EMPTY uses view id 0; the null checks in applyNewState cover a lookup that finds no
        // view, so only the previous view gets hidden.
        map.put(BetslipBadgePresenter.BadgeState.EMPTY, new ViewState(0, R.string.settings_betslip));
        map.put(BetslipBadgePresenter.BadgeState.COUNT, new ViewState(R.id.bottom_betslip_count, R.string.settings_betslip));
        map.put(BetslipBadgePresenter.BadgeState.PROGRESS, new ViewState(R.id.bottom_betslip_progress, R.string.bs_placing_bets));
        map.put(BetslipBadgePresenter.BadgeState.BET_SUCCESS, new ViewState(R.id.bottom_betslip_success_icon, R.string.bs_bet_placed));

        STATES_DATA = Collections.unmodifiableMap(map);
    }

    /**
     * Created in onAttachedToWindow and set to null on detach, so it is null before the first
     * attach and after each detach.
     */
    BetslipBadgePresenter mPresenter;
    /**
     * Drawing bounds, inset by the stroke width on every side in onMeasure.
     */
    private final RectF mRect = new RectF();

    private float mStrokeWidth;
    /**
     * Progress of the accent outline sweep drawn by drawAnimatedEnterStrokePath, from 0 to
     * OVER_ANIMATE.
     */
    private float mStrokeProgress = 0;
    /**
     * Progress of the accent fill; at OVER_ANIMATE onDraw treats the badge as fully filled and
     * takes its second branch.
     */
    private float mFillProgress = 0;
    /**
     * Progress of the primary-colour cover laid over a full fill during increment and decrement;
     * it is drawn only when above 0 and mFillProgress is at OVER_ANIMATE.
     */
    private float mIncrementProgress = 0;

    /**
     * Shared by all draw helpers: each helper resets it before building, and fillTopLines and
     * fillBottomLines only append to it.
     */
    private Path mPath;
    private Paint mStrokePathPaint;
    private Paint mFilledPathPaint;

    private int mColorDefault;
    /**
     * mColorAnimated and mColorFilled are read from the same accent colour resource in init.
     */
    private int mColorAnimated;
    private int mColorFilled;
    private int mColorUnfilled;

    private TextView mCountView;
    private TextView mTitleView;

    private ValueAnimator mStrokeAnimator;
    private ValueAnimator mIncrementAnimator;
    private ValueAnimator mDecrementAnimator;
    private ValueAnimator mFillAnimator;
    private ValueAnimator mFillAnimatorReverse;
    /**
     * The one animator stopCurrentAnim cancels. Each tracked animator stores itself here when it
     * starts, so only the latest one is held.
     */
    private Animator mPlayingAnimator;

    /**
     * True once the entry stroke has finished: the outline is then drawn in the accent colour and
     * the three dashes are hidden. The reverse fill resets it when the count is empty.
     */
    private boolean isRedStroked;
    /**
     * An empty string means no count. animateIncrement uses it to pick the first-item entry
     * stroke, and the reverse fill uses it to decide whether to restore the grey outline.
     */
    private String mCurrentCount = "";

    private ViewState mState;
    private Runnable mBetPlacementSuccessCallback;
    /**
     * The pending delayed start of the success shrink. It is set to null when it runs, so
     * removeAllCallback removes it only while it is still queued.
     */
    private Runnable mBetPlacementSuccessCallbackWithAnimation;

    /**
     * Returns the shared navigation after making the betslip page active, as getBetslipNavigation
     * does on every call.
     */
    @Override
    public Navigation getNavigation() {
        return getBetslipNavigation();
    }

    public BetslipBadge(Context context) {
        super(context);
        init();
    }

    public BetslipBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BetslipBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BetslipBadge(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Sets up the paints and colours shared by all constructors; the animators wait for
     * onFinishInflate because they need the count view.
     */
    private void init() {
        mStrokeWidth = UiTools.getPixelForDp(getContext(), 1);
        mPath = new Path();

        mColorDefault = ContextCompat.getColor(getContext(), R.color.bottom_menu_color);
        mColorAnimated = ContextCompat.getColor(getContext(), R.color.sb_colour_accent);
        mColorFilled = ContextCompat.getColor(getContext(), R.color.sb_colour_accent);
        mColorUnfilled = ContextCompat.getColor(getContext(), R.color.sb_colour_primary);

        mStrokePathPaint = new Paint();
        mStrokePathPaint.setAntiAlias(true);
        mStrokePathPaint.setStyle(Paint.Style.STROKE);
        mStrokePathPaint.setStrokeWidth(mStrokeWidth);
        // Rounds each path joint with a radius equal to the stroke width, which softens the zigzag
        // corners.
        mStrokePathPaint.setPathEffect(new CornerPathEffect(mStrokeWidth));
        mStrokePathPaint.setColor(mColorDefault);

        mFilledPathPaint = new Paint();
        mFilledPathPaint.setAntiAlias(true);
        // FILL_AND_STROKE grows the fill by half the stroke width so its edge lines up with the
        // outline.
        mFilledPathPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mFilledPathPaint.setStrokeWidth(mStrokeWidth);
        mFilledPathPaint.setPathEffect(new CornerPathEffect(mStrokeWidth));
        mFilledPathPaint.setColor(mColorFilled);

        // Reads mPresenter when it runs, not when it is created; init runs before any presenter
        // exists.
        mBetPlacementSuccessCallback = () -> mPresenter.onSuccessFinished(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCountView = findViewById(R.id.bottom_betslip_count);
        // The animators are built only here, after the children exist, because their listeners use
        // mCountView.
        initAnimators();
    }

    /**
     * Builds the five reusable animators. Each one updates a single progress field and calls
     * invalidate so onDraw repaints, and their end listeners chain into the next step, such as
     * stroke into fill.
     */
    private void initAnimators() {
        mStrokeAnimator = ValueAnimator.ofFloat(0, OVER_ANIMATE)
                .setDuration(ANIM_DURATION);
        mStrokeAnimator.addUpdateListener(animation -> {
            mStrokeProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mStrokeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Restarts from an empty, grey-outlined badge and hides the count so it can fade
                // in with its new value.
                mStrokeProgress = 0;
                mFillProgress = 0;
                isRedStroked = false;
                mPlayingAnimator = mStrokeAnimator;
                mCountView.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Marks the outline as accent, clears the sweep, starts the fill and fades in the
                // count.
                isRedStroked = true;
                mStrokeProgress = 0;
                mFillProgress = 0;
                mFillAnimator.start();
                final ObjectAnimator countAnim = ObjectAnimator.ofFloat(mCountView, View.ALPHA, 0f, 1f)
                        .setDuration(ANIM_DURATION);
                countAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The text is set at fade start and again at the end, reading
                        // mCurrentCount each time, so a count assigned after the stroke began is
                        // still shown.
                        mCountView.setText(mCurrentCount);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mCountView.setAlpha(1);
                        mCountView.setText(mCurrentCount);
                    }
                });
                countAnim.start();
            }
        });
        mStrokeAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());

        mIncrementAnimator = ValueAnimator.ofFloat(0, OVER_ANIMATE).setDuration(ANIM_DURATION);
        // The cover sweeps over the full fill in mColorUnfilled; at the end the new count is
        // written while covered, and mFillAnimator refills from 0.
        mIncrementAnimator.addUpdateListener(animation -> {
            mIncrementProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mIncrementAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPlayingAnimator = animation;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Keeps the cover complete until the refill begins. mFillAnimator's first frame
                // drops mFillProgress below OVER_ANIMATE, which moves onDraw out of the branch
                // that draws the cover, and its end listener clears this field.
                mIncrementProgress = OVER_ANIMATE;
                mCountView.setText(mCurrentCount);
                mFillAnimator.start();
            }
        });
        mIncrementAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());

        // Shrinks the fill from full to nothing. At the end it shows the new count, sets the fill
        // to full and runs a cover that retreats from OVER_ANIMATE to 0, revealing the fill again.
        mDecrementAnimator = ValueAnimator.ofFloat(OVER_ANIMATE, 0).setDuration(ANIM_DURATION);
        mDecrementAnimator.addUpdateListener(animation -> {
            mFillProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mDecrementAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPlayingAnimator = animation;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mFillProgress = OVER_ANIMATE;
                mIncrementProgress = 0;
                mCountView.setText(mCurrentCount);
                final ValueAnimator animator = ValueAnimator.ofFloat(OVER_ANIMATE, 0).setDuration(ANIM_DURATION);
                animator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
                animator.addUpdateListener(animation1 -> {
                    mIncrementProgress = (float) animation1.getAnimatedValue();
                    invalidate();
                });
                animator.start();
            }
        });
        mDecrementAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());

        mFillAnimator = ValueAnimator.ofFloat(0, OVER_ANIMATE).setDuration(ANIM_DURATION);
        mFillAnimator.addUpdateListener(animation -> {
            mFillProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mFillAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPlayingAnimator = animation;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // While the reverse fill runs, its own updates drive mFillProgress; snapping it to
                // full here would undo the emptying.
                if (!mFillAnimatorReverse.isRunning()) {
                    mFillProgress = OVER_ANIMATE;
                }
                // Clears any cover left from an increment, so the second branch of onDraw draws
                // the plain full fill.
                mIncrementProgress = 0;
            }
        });
        mFillAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());

        // Empties the fill from full to 0 when the badge becomes empty.
        mFillAnimatorReverse = ValueAnimator.ofFloat(OVER_ANIMATE, 0);
        mFillAnimatorReverse.setDuration(ANIM_DURATION);
        mFillAnimatorReverse.addUpdateListener(animation -> {
            mFillProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mFillAnimatorReverse.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPlayingAnimator = animation;
                // Clears the sweep so drawAnimatedEnterStrokePath draws nothing during the
                // emptying.
                mStrokeProgress = 0;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only an empty badge goes back to the grey outline and the dashes.
                if (mCurrentCount.equals("")) {
                    isRedStroked = false;
                }
            }
        });
        mFillAnimatorReverse.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Insets by the stroke width so strokes centred on the edges are not clipped by the view
        // bounds.
        mRect.set(mStrokeWidth, mStrokeWidth, getMeasuredWidth() - mStrokeWidth, getMeasuredHeight() - mStrokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // While bets are placing or a success is shown, the child view takes over and no shape is
        // drawn. A null mState before the first state does not match and falls through to draw.
        if (mState == STATES_DATA.get(BetslipBadgePresenter.BadgeState.PROGRESS) || mState == STATES_DATA.get(BetslipBadgePresenter.BadgeState.BET_SUCCESS)) {
            return;
        }

        // The inset width splits into nine units: a half-unit corner at each end plus four
        // triangles of two units each. With a width of 92 px and a 1 px stroke, spacing is (92 -
        // 2) / 9 = 10.
        final float spacing = (getWidth() - mStrokeWidth * 2) / 9;
        drawDefaultShape(canvas, spacing);
        // During entry, fill or decrement, the sweep and the partial fill are drawn. Once the fill
        // is full it is drawn, and if a cover is active the outline is repainted over it so it
        // stays visible.
        if (mFillProgress < OVER_ANIMATE) {
            drawAnimatedEnterStrokePath(canvas, spacing);
            drawFilledPath(canvas, spacing);
        } else {
            drawFilledPath(canvas, spacing);
            if (drawUnfilledPath(canvas, spacing)) {
                drawDefaultShape(canvas, spacing);
            }
        }
    }

    /**
     * Draws the resting shape: the three dashes only before the entry stroke completes, then the
     * full outline in grey or, once isRedStroked, in the accent colour.
     */
    private void drawDefaultShape(Canvas canvas, float spacing) {
        mPath.reset();
        mStrokePathPaint.setStrokeWidth(mStrokeWidth);
        if (!isRedStroked) {
            mStrokePathPaint.setColor(mColorDefault);
            final float dashXOffset = getWidth() * 0.21f;
            final float YOffset = getHeight() * 0.2f;
            // Centres the dashes above the zigzag and spaces them by a fifth of the height. With
            // height 100 and spacing 10 they sit at y 25, 45 and 65, each inset 21% of the width
            // from both sides.
            final float YCenter = (getHeight() - spacing) / 2;
            mPath.moveTo(mRect.left + dashXOffset, YCenter);
            mPath.lineTo(mRect.right - dashXOffset, YCenter);
            mPath.moveTo(mRect.left + dashXOffset, YCenter - YOffset);
            mPath.lineTo(mRect.right - dashXOffset, YCenter - YOffset);
            mPath.moveTo(mRect.left + dashXOffset, YCenter + YOffset);
            mPath.lineTo(mRect.right - dashXOffset, YCenter + YOffset);
            canvas.drawPath(mPath, mStrokePathPaint);
        }

        mPath.reset();
        // Passing OVER_ANIMATE builds the complete outline, including the right side, which
        // fillTopLines adds only at that exact value.
        fillTopLines(spacing, OVER_ANIMATE);
        fillBottomLines(spacing, OVER_ANIMATE);
        mStrokePathPaint.setColor(isRedStroked ? mColorFilled : mColorDefault);
        canvas.drawPath(mPath, mStrokePathPaint);
    }

    /**
     * Draws the partial outline in the accent colour while the entry stroke runs, and nothing at
     * progress 0.
     */
    private void drawAnimatedEnterStrokePath(Canvas canvas, float spacing) {
        if (mStrokeProgress > 0) {
            mPath.reset();
            fillTopLines(spacing, mStrokeProgress);
            fillBottomLines(spacing, mStrokeProgress);
            mStrokePathPaint.setStrokeWidth(mStrokeWidth);
            mStrokePathPaint.setColor(mColorAnimated);
            canvas.drawPath(mPath, mStrokePathPaint);
        }
    }

    private void drawFilledPath(Canvas canvas, float spacing) {
        if (mFillProgress > 0) {
            drawFilledPath(canvas, spacing, mFillProgress, mColorFilled);
        }
    }

    private boolean drawUnfilledPath(Canvas canvas, float spacing) {
        if (mIncrementProgress > 0) {
            drawFilledPath(canvas, spacing, mIncrementProgress, mColorUnfilled);
            return true;
        }
        return false;
    }

    /**
     * Builds a closed area with a slanted leading edge. The zigzag is cut at a point derived from
     * mLineWidth, which stays 0 until progress passes skew / mArrowDistance. The top edge runs
     * ahead to (mArrowDistance + skew) * progress as a share of mRect.right, capped at the full
     * width, and the path then returns along the top and down the left side.
     */
    private void drawFilledPath(Canvas canvas, float spacing, float animProgress, int color) {
        mPath.reset();
        final float mSkewX = (float) VirginDrawable.ANGLE_TANGENT * getHeight();
        final float mArrowDistance = getWidth() + mSkewX;

        final float mLineWidth = Math.max(0, mArrowDistance * animProgress - mSkewX);
        fillBottomLines(spacing, mLineWidth / mRect.right);

        final float mBackWidth = Math.min(1, (mArrowDistance + mSkewX) * animProgress / mRect.right);
        // Continues from wherever fillBottomLines stopped, so the fill closes the area along the
        // slant up to the top edge.
        mPath.lineTo(mRect.left + (mRect.right - mRect.left) * mBackWidth, mRect.top);
        mPath.lineTo(mRect.left, mRect.top);
        mPath.lineTo(mRect.left, mRect.bottom - spacing / 2);

        mFilledPathPaint.setColor(color);
        canvas.drawPath(mPath, mFilledPathPaint);
    }

    /**
     * Appends the left side and the top edge; the top edge reaches full width once animProgress is
     * at least 1 - ANGLE_TANGENT, and the right side is added only when animProgress equals
     * OVER_ANIMATE exactly.
     */
    private void fillTopLines(float spacing, float animProgress) {
        final float topIndent = spacing / 2f;
        mPath.moveTo(mRect.left, mRect.bottom - topIndent);
        mPath.lineTo(mRect.left, topIndent);
        mPath.lineTo(mRect.right * Math.min(animProgress / (float) (1 - VirginDrawable.ANGLE_TANGENT), 1f), mRect.top);
        if (animProgress == OVER_ANIMATE) {
            mPath.lineTo(mRect.right, mRect.bottom - topIndent);
        }
    }

    /**
     * Appends the zigzag bottom edge from left to right and stops at the first point past mStopX.
     * The path's current point is left there for callers such as drawFilledPath.
     */
    private void fillBottomLines(float spacing, float animProgress) {
        final float topIndent = spacing / 2f;
        final float mStartX = mRect.left;
        final double mStopX = mRect.right * (animProgress - VirginDrawable.ANGLE_TANGENT);
        final float mStartY = mRect.bottom - topIndent;

        // draw left indent
        mPath.moveTo(mRect.left, mStartY - topIndent);
        mPath.lineTo(mRect.left, mStartY);

        // The first valley is half a unit in. With spacing 10 and left 1, valleys fall at 6, 26,
        // 46, 66 and 86 and peaks at 16, 36, 56 and 76, ending half a unit before a right edge of
        // 91.
        float x = mStartX + topIndent;
        if (x > mStopX) {
            return;
        }
        mPath.lineTo(mRect.left + topIndent, mRect.bottom);
        // fill lines between corners
        for (int i = 0; i < BOTTOM_TRIANGLES_COUNT; i++) {
            x += spacing;
            if (x > mStopX) {
                return;
            }
            mPath.lineTo(x, mRect.bottom - spacing);
            x += spacing;
            if (x >= mStopX) {
                return;
            }
            mPath.lineTo(x, mRect.bottom);
        }
        // draw right corner
        if (mRect.right - spacing < mStopX) {
            // Mirrors the left corner, and is reached only when mStopX is past mRect.right -
            // spacing.
            mPath.lineTo(mRect.right, mStartY);
            mPath.lineTo(mRect.right, mStartY - topIndent);
        }
    }

    /**
     * Android's cancel() also delivers onAnimationEnd, so the end listeners above still run and
     * may set final values or start the next animator.
     */
    private void stopCurrentAnim() {
        if (mPlayingAnimator != null) {
            mPlayingAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new presenter is made on each attach, since detach discards the previous one.
        mPresenter = new BetslipBadgePresenter(ClientContext.getInstance());
        mPresenter.bindView(this);

        setOnClickListener(this);

        // A tap anywhere on the enclosing betslip_badge_layout then acts like a tap on the badge.
        final View parent = (View) getParent();
        if (parent.getId() == R.id.betslip_badge_layout) {
            parent.setOnClickListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setOnClickListener(null);

        // Mirrors the attach step, so the parent no longer holds this view as its click listener.
        final View parent = (View) getParent();
        if (parent.getId() == R.id.betslip_badge_layout) {
            parent.setOnClickListener(null);
        }

        mPresenter.unbindView();
        mPresenter = null;
        removeAllCallback();
    }

    /**
     * Cancels the tracked animator and drops the queued success callbacks; every show and animate
     * method calls it first.
     */
    private void removeAllCallback() {
        stopCurrentAnim();
        removeCallbacks(mBetPlacementSuccessCallback);
        if (mBetPlacementSuccessCallbackWithAnimation != null) {
            removeCallbacks(mBetPlacementSuccessCallbackWithAnimation);
            mBetPlacementSuccessCallbackWithAnimation = null;
        }
    }

    @Override
    public void onClick(View v) {
        // getBetslipNavigation makes the betslip page active before getActivePage is read for
        // tracking.
        UITrackDispatcher.IMPL.onBetslipBadgeClick(getBetslipNavigation().getActivePage());
        // On the success screen a tap cancels the pending shrink and goes to onBetPlacementClick;
        // any other state goes to onBetslipClick.
        if (mState == STATES_DATA.get(BetslipBadgePresenter.BadgeState.BET_SUCCESS)) {
            removeAllCallback();
            mPresenter.onBetPlacementClick(this);
        } else {
            mPresenter.onBetslipClick(this);
        }
    }

    /**
     * When no title view has been set, applyNewState skips updating the title.
     */
    public void setTitleView(TextView view) {
        mTitleView = view;
    }

    @Override
    public void showEmpty() {
        removeAllCallback();
        applyNewState(STATES_DATA.get(BetslipBadgePresenter.BadgeState.EMPTY));
        // Cleared after starting the reverse fill; the fill's end listener reads it later to
        // restore the grey outline.
        mCurrentCount = "";
        mFillAnimatorReverse.start();
    }

    @Override
    public void animateIncrement(String count) {
        removeAllCallback();
        applyNewState(STATES_DATA.get(BetslipBadgePresenter.BadgeState.COUNT));
        // Checked before mCurrentCount is overwritten: the first item gets the outline stroke and
        // fill, while later items get the cover-and-refill increment. The listeners read the new
        // count when they set the text.
        if (mCurrentCount.equals("")) {
            mStrokeAnimator.start();
        } else {
            mIncrementAnimator.start();
        }
        mCurrentCount = count;
    }

    @Override
    public void animateDecrement(String count) {
        removeAllCallback();
        applyNewState(STATES_DATA.get(BetslipBadgePresenter.BadgeState.COUNT));
        // An empty count empties the fill; otherwise the fill shrinks and comes back with the new
        // number.
        if (count.equals("")) {
            mFillAnimatorReverse.start();
        } else {
            mDecrementAnimator.start();
        }
        mCurrentCount = count;
    }

    @Override
    public void showCount(String count, boolean animate) {
        removeAllCallback();
        applyNewState(STATES_DATA.get(BetslipBadgePresenter.BadgeState.COUNT));
        mCurrentCount = count;
        // Without animation the fill jumps to full and the text is set at once, leaving
        // isRedStroked unchanged.
        if (animate) {
            mStrokeAnimator.start();
        } else {
            mFillProgress = OVER_ANIMATE;
            mCountView.setText(count);
            invalidate();
        }
    }

    @Override
    public void showProgress() {
        removeAllCallback();
        // The state change is posted, so it is applied on a later pass of the UI message queue
        // rather than inside this call.
        post(() -> applyNewState(STATES_DATA.get(BetslipBadgePresenter.BadgeState.PROGRESS)));
    }

    @Override
    public void showSuccess() {
        removeAllCallback();
        // Looked up once, so the same view is the target for both the pop and the later shrink.
        final View successIcon = findViewById(R.id.bottom_betslip_success_icon);
        applyNewState(STATES_DATA.get(BetslipBadgePresenter.BadgeState.BET_SUCCESS));

        // Pops after a 160 ms delay: scale to 1.46, down to 0.856, then back to 1, taking 160 +
        // 160 + 120 ms, so the icon settles 600 ms after showSuccess.
        final AnimatorSet successAnimation = new AnimatorSet();
        successAnimation.playSequentially(
                AnimationTools.scaleAnimator(successIcon, 1.46f, 1.46f, 160L, BezInterpolator.getEaseOutInterpolator()),
                AnimationTools.scaleAnimator(successIcon, 0.856f, 0.856f, 160, BezInterpolator.getEaseInInterpolator()),
                AnimationTools.scaleAnimator(successIcon, 1, 1, 120, BezInterpolator.getEaseOutInterpolator()));
        successAnimation.setStartDelay(160L);
        successAnimation.start();

        // Queued for SHOW_SUCCESS_DELAY; it shrinks the icon to 0.77 over SHOW_SUCCESS_DURATION,
        // then tells the presenter the success display is over.
        mBetPlacementSuccessCallbackWithAnimation = () -> {
            mBetPlacementSuccessCallbackWithAnimation = null;
            AnimatorSet disappearAnimation = new AnimatorSet(); //animate SHOW_SUCCESS_DURATION milliseconds
            disappearAnimation.playSequentially(
                    AnimationTools.scaleAnimator(successIcon, 0.77f, 0.77f, SHOW_SUCCESS_DURATION, BezInterpolator.getEaseOutInterpolator()));
            disappearAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // removeAllCallback does not reach this running animation, so the view may
                    // already be detached and the presenter gone when it ends.
                    if (mPresenter != null) {
                        mPresenter.onSuccessFinished(BetslipBadge.this);
                    }
                }
            });
            disappearAnimation.start();
        };
        postDelayed(mBetPlacementSuccessCallbackWithAnimation, SHOW_SUCCESS_DELAY);
    }

    /**
     * Moves visibility from the old state's child to the new state's child and sets the title. It
     * returns false and changes nothing when the state is already current, and on the first call
     * there is no old view to hide.
     */
    private boolean applyNewState(ViewState newState) {
        if (newState == mState) {
            return false;
        }
        final ViewState oldState = mState;
        mState = newState;

        // Either lookup may find no view; the checks below then skip that step.
        final View newView = findViewById(newState.viewId);
        if (oldState == null) {
            if (newView != null) {
                newView.setVisibility(VISIBLE);
            }
        } else {
            final View oldView = findViewById(oldState.viewId);
            if (oldView != null) {
                oldView.setVisibility(GONE);
            }
            if (newView != null) {
                newView.setVisibility(VISIBLE);
            }
        }

        if (mTitleView != null) {
            mTitleView.setText(newState.titleStringId);
        }
        return true;
    }

    @Override
    public void postUIThread(Runnable r) {
        // Runs r on the UI thread through this view's message queue.
        post(r);
    }

    @Override
    public void postUIThread(Runnable r, long delayMillis) {
        throw new RuntimeException("postUIThread with delay is not implemented");
    }

    @Override
    public void cancelUIThreadAction(Runnable r) {
        throw new RuntimeException("cancelUIThreadAction is not implemented");
    }

    @Override
    public void postUIAction(String tag, int priority, Runnable run) {
        // Delegates to the navigation, which this call also switches to the betslip page.
        getBetslipNavigation().postUIAction(tag, priority, run);
    }

    /**
     * Sets the betslip page as the active page on the shared navigation each time it is fetched,
     * so each caller here acts in that page's context.
     */
    public Navigation getBetslipNavigation() {
        Navigation nav = Core.getInstance().getNavigation();
        nav.setCurrentActivePage(nav.getBetslipPage());
        return nav;
    }

    @Override
    public boolean exit() {
        return false;
    }
}
