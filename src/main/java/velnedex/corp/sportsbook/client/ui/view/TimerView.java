/*
 * Text view that shows a title followed by a countdown to a start time, coloured and weighted by
 * selection and enabled state. All instances share one static BroadcastTimer ticking every 500 ms.
 * Each view's task re-renders the text on a tick and is added to or removed from that timer by
 * checkTimerTaskConditions whenever the text, visibility or window attachment changes. When a tick
 * finds the start time passed, the check takes the task off the timer and the TimerListener is
 * told.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.NetworkTime;
import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.util.BroadcastTimer;
import velnedex.corp.sportsbook.core.DateFormatUtils;

public class TimerView extends BaseTextView {

    public interface TimerListener {
        void onTimeReached();
    }

    private TimerListener mTimerListener;
    private Runnable mTimerTask;

    private static final int UPDATE_INTERVAL_MS = 500;
    /**
     * Static, so every countdown on screen updates on the same tick from one timer.
     */
    private static final BroadcastTimer mBroadcastTimer = new BroadcastTimer(UPDATE_INTERVAL_MS);

    /**
     * Marker appended after the title and replaced by the remaining time on each render.
     */
    public static final String STRING_PLACEHOLDER = "<timer>";
    public static final String MATCH_STARTED = "00:00";

    /**
     * Zero means no countdown; checkTimerTaskConditions then never registers the task.
     */
    private long mStartTime;
    private String mText = "";
    private String mTitleText = "";
    private boolean mSelected = false;
    private boolean mViewAttached;

    public TimerView(Context context) {
        super(context);
        init(context);
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Built once per view so adding and removing the same Runnable match in the shared timer.
        mTimerTask = () -> {
            super.setText(createSpan(), BufferType.SPANNABLE);
            // The check returns false once the time is up and removes this task in the same call.
            if (!checkTimerTaskConditions() && mTimerListener != null) {
                mTimerListener.onTimeReached();
            }
        };
    }

    public void setTimerListener(TimerListener timerListener) {
        this.mTimerListener = timerListener;
    }

    protected Spannable createSpan() {
        return createSpan(getCurrentTimeString());
    }

    protected Spannable createSpan(String text) {
        Spannable spannable = new SpannableString(text);
        // Selected styling covers only the title characters, so the time after the title keeps the
        // view's default look; unselected styling covers the whole text, greyed when the view is
        // disabled.
        if (mSelected) {
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(mSelected ? R.color.tab_text_selected : R.color.tab_text_not_selected)),
                    0, mTitleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, mTitleText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(isEnabled() ? R.color.tab_text_not_selected : R.color.tab_text_disabled)),
                    0, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.NORMAL), 0, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private String getCurrentTimeString() {
        long currentTime = NetworkTime.get().getTime();
        // Remaining time in whole seconds from network time: a start 90,400 ms ahead gives 90. At
        // or past the start, the fixed MATCH_STARTED text is used instead.
        String time = DateFormatUtils.formatSeconds((int) ((mStartTime - currentTime) / DateUtils.SECOND_IN_MILLIS));
        return mText.replace(STRING_PLACEHOLDER, mStartTime - currentTime <= 0 ? MATCH_STARTED : time);
    }

    public void setText(String title, boolean selected) {
        mTitleText = title;
        // No placeholder is added here, so no countdown text appears.
        mText = title;
        mSelected = selected;
        super.setText(createSpan(title), TextView.BufferType.SPANNABLE);
    }

    public void setTextWithTimer(String title, long startTime) {
        mTitleText = title;
        // Title plus marker, so "Kick-off " becomes "Kick-off <timer>" before the time is put in.
        mText = title.concat(STRING_PLACEHOLDER);
        mStartTime = startTime;
        super.setText(createSpan(), TextView.BufferType.SPANNABLE);
        // Registers or drops the tick task for the new start time.
        checkTimerTaskConditions();
    }

    public void setTextWithTimer(String title, long startTime, boolean selected) {
        mSelected = selected;
        setTextWithTimer(title, startTime);
    }

    public void updateTimer(boolean selected) {
        mSelected = selected;
        setText(createSpan(), TextView.BufferType.SPANNABLE);
        checkTimerTaskConditions();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Typeface tf = this.getPaint().getTypeface();
        this.getPaint().setTypeface(Brand.getFontStyle().getBoldFont(getContext()));
        // Width is the title drawn in the brand's bold font plus horizontal padding, so the view
        // keeps one width whether selected or not; the countdown part is not counted. The typeface
        // is restored afterwards so drawing is unchanged.
        float width = this.getPaint().measureText(mTitleText) + (this.getPaddingRight() + this.getPaddingLeft());
        this.getPaint().setTypeface(tf);
        setMeasuredDimension((int) width, getMeasuredHeight());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        checkTimerTaskConditions();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mViewAttached = true;
        checkTimerTaskConditions();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mViewAttached = false;
        checkTimerTaskConditions();
    }

    private boolean checkTimerTaskConditions() {
        long currentTime = NetworkTime.get().getTime();
        // Time is left only for a set start time that is still in the future.
        boolean isTimeLeft = (mStartTime != 0 && mStartTime - currentTime > 0);
        if (mViewAttached && getVisibility() == VISIBLE && isTimeLeft) {
            mBroadcastTimer.addTimerTask(mTimerTask);
        } else {
            mBroadcastTimer.removeTimerTask(mTimerTask);
        }
        return isTimeLeft;
    }
}
