/*
 * Abstract odds cell holding a name text view, a value text view and a lock icon over a selector
 * background. Binding goes through setSelected(String, boolean). When the same selection id
 * changes state, a 300 ms animator set blends a progress-driven background drawable and both text
 * colors, then restores the selector background and color state lists. Deactivating hides the
 * value and shows the lock, and a cell that is neither selected nor activated ignores clicks. A
 * positive or negative odds change draws a small triangle in the top-right or bottom-right corner
 * until a 5 second timer clears it. The rounded-corner mask is applied only while the toggle
 * animation runs.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.mask.RoundedCornerViewMask;
import velnedex.corp.sportsbook.client.ui.view.animation.VirginDrawable;
import velnedex.corp.sportsbook.core.util.ObjectUtils;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public abstract class SelectionView extends RelativeLayout {

    /**
     * Duration in ms shared by the background and both text color animators.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * How long an odds change triangle stays before the posted clear runs.
     */
    protected static final long ODDS_INDICATOR_TIME = TimeUnit.SECONDS.toMillis(5);

    /**
     * Default text size for selection texts.
     */
    protected static final int DEFAULT_TEXT_SIZE = 14;

    protected TextView mNameView;
    /**
     * Selector background restored after each toggle animation; replaced through
     * updateDefaultBackgroundResources.
     */
    private int mDefaultBgResource = R.drawable.bg_recycler_selection;
    private int mDefaultStateBgColorRes = R.color.recycler_event_selection;
    /**
     * Non-null only while a toggle animation runs; its end listener sets it back to null, and draw
     * and isBackgroundAnimationRunning key off it.
     */
    private AnimatorSet mExecutingAnimator;
    private int mDefaultValueTextColorStateList = R.color.selection_text_color_selector;
    private int mDefaultValueTextColorRes = R.color.text_colour8;
    private int mSelectedValueTextColorRes = R.color.selection_text_colour_selected;
    /**
     * Id of the selection bound to this view; a toggle animation plays only when setSelected is
     * called again with the same id. It is cleared on detach.
     */
    private String mSelectionId;

    /**
     * With these paints we draw the small odds change triangle.
     */
    private Paint mOddsUpPaint, mOddsDownPaint, mOddsSelectedPaint;

    private Path mOddsChangePath;
    private int mOddsChangeWidth;
    private int mOddsChangePadding;
    /**
     * Sign picks the marker: above zero the up triangle at the top right, below zero the down
     * triangle at the bottom right, zero none.
     */
    private int mOddsChangesIndicator;
    private RelativeLayout.LayoutParams mValueParams;

    protected TextView mValueView;

    private VirginDrawable mAnimationDrawable;
    private RoundedCornerViewMask mCornerMaskImpl;
    protected FontIconView mLockView;
    private RelativeLayout.LayoutParams mLockParams;

    private RelativeLayout.LayoutParams mNameParams;

    private int mDefaultNameTextColorStateList = R.color.selection_text_color_selector;
    private int mDefaultNameTextColorRes = R.color.text_colour8;
    private int mSelectedNameTextColorRes = R.color.selection_text_colour_selected;

    public SelectionView(Context context){
        super(context);
        init(context);
        // Activation is set after init so onActivatedStateChanged finds the lock and value views
        // already created.
        setActivated(true);
    }

    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setActivated(true);
    }

    public SelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        setActivated(true);
    }

    /**
     * Builds the paints, lock icon, text views and animation drawable. Layout params are kept in
     * fields and exposed through getters so subclasses can position the views. Because this runs
     * from the constructor, subclass overrides run before subclass field initializers.
     */
    protected void init(@Nonnull final Context context) {
        setBackgroundResource(mDefaultBgResource);
        mCornerMaskImpl = new RoundedCornerViewMask(this, context.getResources().getDimension(R.dimen.corner_selection_view));

        mOddsUpPaint = new Paint();
        mOddsUpPaint.setColor(ContextCompat.getColor(context, R.color.sb_colour_indicator_up));
        mOddsUpPaint.setStyle(Paint.Style.FILL);

        mOddsDownPaint = new Paint();
        mOddsDownPaint.setColor(ContextCompat.getColor(context, R.color.sb_colour_indicator_down));
        mOddsDownPaint.setStyle(Paint.Style.FILL);

        mOddsSelectedPaint = new Paint();
        mOddsSelectedPaint.setColor(ContextCompat.getColor(context, R.color.selection_indicator_selected));
        mOddsSelectedPaint.setStyle(Paint.Style.FILL);

        mOddsChangePath = new Path();
        // Triangle side of 8 dp, inset 2 dp from the view edges.
        mOddsChangeWidth = UiTools.getPixelForDp(context, 8f);
        mOddsChangePadding = UiTools.getPixelForDp(context, 2f);

        mLockView = new FontIconView(context);
        mLockParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLockView.setLayoutParams(mLockParams);
        mLockView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        mLockView.setTextColor(ContextCompat.getColor(context, R.color.recycler_event_selection_text_locked));
        mLockView.setText(R.string.gs_icon_lock);
        mLockView.setGravity(Gravity.CENTER);
        mLockView.setIncludeFontPadding(false);
        mLockView.setVisibility(GONE);

        mValueParams = createValueLP();
        mValueView = createTextView(context, R.id.selection_view_value, R.style.OddValueTextStyle, mValueParams);

        mNameParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mNameView = createTextView(context, R.id.selection_view_name, R.style.OddNameTextStyle, mNameParams);

        mAnimationDrawable = new VirginDrawable(context);
        mAnimationDrawable.setBackgroundColor(ContextCompat.getColor(context, mDefaultStateBgColorRes));
    }

    /**
     * Overridable hook called from init, so an override must not depend on subclass fields set by
     * initializers or constructors.
     */
    protected LayoutParams createValueLP() {
        return new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    private TextView createTextView(Context context, int id, int viewStyle, ViewGroup.LayoutParams layoutParams) {
        // Wrapping the context in the style lets the style's attributes reach the new view.
        BaseTextView tv = new BaseTextView(new ContextThemeWrapper(context, viewStyle), null, viewStyle);
        tv.setLayoutParams(layoutParams);
        tv.setId(id);
        return tv;
    }

    public RelativeLayout.LayoutParams getNameLP() {
        return mNameParams;
    }

    protected final LayoutParams getValueLP() {
        return mValueParams;
    }

    protected final LayoutParams getLockLP() {
        return mLockParams;
    }

    public boolean isBackgroundAnimationRunning() {
        return mExecutingAnimator != null;
    }

    public void setName(final String value) {
        // Makes the name visible in case it had been hidden.
        mNameView.setVisibility(VISIBLE);
        mNameView.setText(value);
    }

    public void setValue(final String value) {
        mValueView.setText(value);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // Every click is tracked before the caller's listener runs, and tracking still happens
        // when a null listener is passed.
        super.setOnClickListener(v -> {
            UITrackDispatcher.IMPL.onSelectionViewClick();

            if (null != listener) {
                listener.onClick(v);
            }
        });
    }

    @Override
    public boolean performClick() {
        // A cell that is neither selected nor activated swallows the click and reports it
        // unhandled; a selected cell still passes clicks on while deactivated.
        if (isSelected() || isActivated()) {
            return super.performClick();
        }
        return false;
    }

    protected void executeToggleAnimation() {
        // Cancelling fires the old set's end listener, which nulls mExecutingAnimator and restores
        // the default background; the new set is assigned only afterwards so that reset cannot
        // wipe it.
        if (null != mExecutingAnimator) {
            mExecutingAnimator.cancel();
        }
        mExecutingAnimator = new AnimatorSet();

        // Runs before the selected state changes, so the current state is the start: a selected
        // view animates progress 1 to 0, an unselected one 0 to 1.
        final float fromProgress = isSelected() ? 1f : 0f;
        final float toProgress = isSelected() ? 0f : 1f;
        mAnimationDrawable.updateProgress(fromProgress);
        // The animation drawable replaces the selector background until the end listener puts the
        // selector back.
        this.setBackground(mAnimationDrawable);

        ValueAnimator animator = ValueAnimator.ofFloat(fromProgress, toProgress);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            mAnimationDrawable.updateProgress(value);
        });
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());

        // Text colors blend the same way, from the plain color of the current state to that of the
        // new one.
        int valueFromColor = ContextCompat.getColor(getContext(), isSelected() ? mSelectedValueTextColorRes : mDefaultValueTextColorRes);
        int valueToColor = ContextCompat.getColor(getContext(), isSelected() ? mDefaultValueTextColorRes : mSelectedValueTextColorRes);
        ValueAnimator colorValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), valueFromColor, valueToColor);
        colorValueAnimator.setDuration(ANIMATION_DURATION);
        colorValueAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
        colorValueAnimator.addUpdateListener(animator1 -> setTextColor(((Integer) animator1.getAnimatedValue()).intValue(), mValueView));

        int nameFromColor = ContextCompat.getColor(getContext(), isSelected() ? mSelectedNameTextColorRes : mDefaultNameTextColorRes);
        int nameToColor = ContextCompat.getColor(getContext(), isSelected() ? mDefaultNameTextColorRes : mSelectedNameTextColorRes);
        ValueAnimator colorValueNameAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), nameFromColor, nameToColor);
        colorValueNameAnimator.setDuration(ANIMATION_DURATION);
        colorValueNameAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
        colorValueNameAnimator.addUpdateListener(animator1 -> setTextColor(((Integer) animator1.getAnimatedValue()).intValue(), mNameView));

        mExecutingAnimator.playTogether(
                animator,
                colorValueAnimator,
                colorValueNameAnimator
        );

        mExecutingAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the set ends, state-driven resources take over again so later selection
                // changes are drawn by the selectors.
                setBackgroundResource(mDefaultBgResource);
                setTextColor(getResources().getColorStateList(mDefaultValueTextColorStateList), mValueView);
                setTextColor(getResources().getColorStateList(mDefaultNameTextColorStateList), mNameView);
                mExecutingAnimator = null;
            }
        });
        mExecutingAnimator.start();
    }

    void setTextColor(int color, TextView... textViews) {
        for (TextView textView : textViews) {
            textView.setTextColor(color);
        }
    }

    void setTextColor(ColorStateList color, TextView... textViews) {
        for (TextView textView : textViews) {
            textView.setTextColor(color);
        }
    }

    /**
     * The selector is what each toggle animation restores, and the default color also goes to the
     * animation drawable.
     */
    public void updateDefaultBackgroundResources(@DrawableRes int bkgSelector, @ColorRes int defaultBkgColor) {
        mDefaultBgResource = bkgSelector;
        this.setBackgroundResource(bkgSelector);
        mDefaultStateBgColorRes = defaultBkgColor;
        mAnimationDrawable.setBackgroundColor(ContextCompat.getColor(getContext(), defaultBkgColor));
    }

    public void updateDefaultTextColorResources(@ColorRes int defaultColorSelectorRes, @ColorRes int defaultColor, @ColorRes int selectedColor) {
        updateDefaultValueTextColorResources(defaultColorSelectorRes, defaultColor, selectedColor);
        updateDefaultNameTextColorResource(defaultColorSelectorRes, defaultColor, selectedColor);
    }

    /**
     * The plain colors feed the toggle animation, while the selector is applied now and again
     * after each animation.
     */
    public void updateDefaultValueTextColorResources(@ColorRes int defaultColorSelectorRes, @ColorRes int defaultColor, @ColorRes int selectedColor) {
        mDefaultValueTextColorRes = defaultColor;
        mSelectedValueTextColorRes = selectedColor;
        mDefaultValueTextColorStateList = defaultColorSelectorRes;
        setTextColor(getResources().getColorStateList(defaultColorSelectorRes), mValueView);
    }

    public void updateDefaultNameTextColorResource(@ColorRes int defaultColorSelectorRes, @ColorRes int defaultColor, @ColorRes int selectedColor) {
        mDefaultNameTextColorRes = defaultColor;
        mSelectedNameTextColorRes = selectedColor;
        mDefaultNameTextColorStateList = defaultColorSelectorRes;
        setTextColor(getResources().getColorStateList(defaultColorSelectorRes), mNameView);
    }

    public void updateLockTextColor(int colorRes) {
        mLockView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setOddsChangesIndicator(int changesIndicator, Runnable onComplete) {
        // Zero is ignored rather than clearing; clearOddsChangeIndicator hides the marker.
        if(changesIndicator == 0) {
            return;
        }
        // Any earlier timer is dropped, so each new change restarts the 5 second window and only
        // the latest onComplete can run.
        removeCallbacks(mPendingOddsClear);
        mOddsChangesIndicator =  changesIndicator;
        invalidate();

        // onComplete runs only when the timer fires; clearOddsChangeIndicator and detaching remove
        // the callback without running it.
        mPendingOddsClear = () -> {
            mClearOddsIndicator.run();
            if (onComplete != null) {
                onComplete.run();
            }
        };
        postDelayed(mPendingOddsClear, ODDS_INDICATOR_TIME); // 5000 ms
    }

    private Runnable mPendingOddsClear;

    private Runnable mClearOddsIndicator = new Runnable() {
        @Override
        public void run() {
            mOddsChangesIndicator = 0;
            invalidate();
        }
    };

    /**
     * Clears at once and cancels the timer, so no pending onComplete runs.
     */
    public void clearOddsChangeIndicator() {
        removeCallbacks(mPendingOddsClear);
        mOddsChangesIndicator = 0;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mCornerMaskImpl.onAttachedToWindow(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaching drops the pending clear and the marker, and clears the selection id so the
        // next bind adopts its id without animating.
        removeCallbacks(mPendingOddsClear);
        mOddsChangesIndicator = 0;

        mCornerMaskImpl.onDetachedFromWindow();
        clearSelectionId();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mValueView.setSelected(selected);
        mNameView.setSelected(selected);
    }

    /**
     * Example: bound to id A and unselected, a call with (A, true) animates to selected; a call
     * with (B, true) just stores B and sets the state without animation, as for a view rebound to
     * another selection. The XOR is true only when the state really changes.
     */
    public final void setSelected(String selectionId, boolean isSelected) {
        boolean wasSelected = isSelected();
        if (ObjectUtils.equals(mSelectionId, selectionId)) {
            if (wasSelected ^ isSelected) {
                executeToggleAnimation();
            }
        } else {
            mSelectionId = selectionId;
        }
        setSelected(isSelected);
    }

    @Override
    public final void setActivated(boolean activated) {
        // The callback fires only on a real change, so repeated calls with the same value do
        // nothing extra.
        boolean isActivated = isActivated();
        super.setActivated(activated);
        if (isActivated != activated){
            onActivatedStateChanged(activated);
        }
    }

    public void onActivatedStateChanged(boolean activated) {
        // A deactivated cell shows the lock icon in place of the value.
        mLockView.setVisibility(activated ? GONE : VISIBLE);
        mValueView.setVisibility(activated ? VISIBLE : GONE);

        mValueView.setActivated(activated);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No marker is drawn on a deactivated cell.
        if(isActivated()) {
            int right = getWidth();
            int bottom = getHeight();
            if (mOddsChangesIndicator > 0) {
                mOddsChangePath.reset();
                // Right-angled triangle in the top-right corner: with width 100 the points are
                // (98,2), (98,10) and (90,2). A selected cell uses the selected paint for either
                // direction.
                mOddsChangePath.moveTo(right - mOddsChangePadding, mOddsChangePadding);
                mOddsChangePath.lineTo(right - mOddsChangePadding, mOddsChangePadding + mOddsChangeWidth);
                mOddsChangePath.lineTo(right - mOddsChangePadding - mOddsChangeWidth, mOddsChangePadding);
                mOddsChangePath.lineTo(right - mOddsChangePadding, mOddsChangePadding);
                canvas.drawPath(mOddsChangePath, isSelected() ? mOddsSelectedPaint : mOddsUpPaint);
            } else if (mOddsChangesIndicator < 0) {
                mOddsChangePath.reset();
                // Mirror of the above at the bottom-right corner: with width 100 and height 40 the
                // points are (98,38), (98,30) and (90,38).
                mOddsChangePath.moveTo(right - mOddsChangePadding, bottom - mOddsChangePadding);
                mOddsChangePath.lineTo(right - mOddsChangePadding, bottom - mOddsChangeWidth - mOddsChangePadding);
                mOddsChangePath.lineTo(right - mOddsChangePadding - mOddsChangeWidth, bottom - mOddsChangePadding);
                mOddsChangePath.lineTo(right - mOddsChangePadding, bottom - mOddsChangePadding);
                canvas.drawPath(mOddsChangePath, isSelected() ? mOddsSelectedPaint : mOddsDownPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCornerMaskImpl.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void draw(final Canvas canvas) {
        // Corners are masked only while the toggle animation runs, when the animation drawable
        // stands in for the selector background. The mask supplies the canvas the view draws into,
        // and afterDraw gets the original canvas.
        if(mExecutingAnimator != null) {
            super.draw(mCornerMaskImpl.draw(canvas));
            mCornerMaskImpl.afterDraw(canvas);
        } else {
            super.draw(canvas);
        }
    }

    final void clearSelectionId() {
        mSelectionId = null;
    }

}
