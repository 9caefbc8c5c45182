/*
 * Renders HTML text whose "<match_timer>" placeholder is replaced by a live match clock. Only
 * setTextWithTimer stores the template and timer data, and every other text change clears the
 * timer data. After each text, visibility or attach change, checkTimerTaskConditions adds this
 * view's tick task to a timer shared by all instances. It removes the task once the view is
 * detached or not visible, or once the timer stops or its event is removed.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import velnedex.corp.sportsbook.client.NetworkTime;
import velnedex.corp.sportsbook.client.util.BroadcastTimer;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MatchTimerData;
import velnedex.corp.sportsbook.core.betting.view.MatchTimeFormatter;

public class PeriodTimerView extends BaseTextView {
    private static final int UPDATE_INTERVAL_MS = 500;

    /**
     * Static, so one 500 ms ticker drives every PeriodTimerView, and each view only adds or
     * removes its own task.
     */
    private static final BroadcastTimer mBroadcastTimer = new BroadcastTimer(UPDATE_INTERVAL_MS);

    private Runnable mTimerTask;
    private boolean mViewAttached;

    private String mText = "";
    private MatchTimerData mMatchTimerData;

    public PeriodTimerView(Context context) {
        super(context);
        init(context);
    }

    public PeriodTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PeriodTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Calls the inherited setText directly so the tick skips this class's override, which
        // would clear mMatchTimerData; the recheck afterwards drops the task once the timer stops
        // running.
        mTimerTask = () -> {
            super.setText(getCurrentTimeString(), BufferType.NORMAL);
            checkTimerTaskConditions();
        };
    }

    private Spanned getCurrentTimeString() {
        long time = NetworkTime.get().getTime();
        // Read once so the null check and the format call use the same reference.
        MatchTimerData matchTimerData = mMatchTimerData;
        String timeString = matchTimerData == null ? "" : MatchTimeFormatter.format(matchTimerData, time);
        // The placeholder is swapped before HTML parsing, so a template such as
        // "<b><match_timer></b>" shows the formatted time in bold.
        String textToShow = mText.replace("<match_timer>", timeString);
        return Html.fromHtml(textToShow);
    }

    public void setText(String text, Event event) {
        if (text == null) text = "";
        // An event whose getMatchTimer() is null still ends up as plain text in the next overload.
        if (event != null && text.contains("<match_timer>")) {
            setText(text, event.getMatchTimer());
        } else {
            setText(text);
        }
    }

    public void setText(String text, MatchTimerData matchTimer) {
        if (text == null) text = "";
        if (matchTimer != null && text.contains("<match_timer>")) {
            setTextWithTimer(text, matchTimer);
        } else {
            setText(text);
        }
    }

    public void setText(String text) {
        super.setText(Html.fromHtml(text), BufferType.NORMAL);
        // Clearing the timer data here makes the following check remove the tick task, so a plain
        // text is never overwritten by a later tick.
        mMatchTimerData = null;
        checkTimerTaskConditions();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        mMatchTimerData = null;
        checkTimerTaskConditions();
    }

    private void setTextWithTimer(String text, MatchTimerData matchTimer) {
        mText = text;
        mMatchTimerData = matchTimer;
        super.setText(getCurrentTimeString(), BufferType.NORMAL);
        checkTimerTaskConditions();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility)
    {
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

    private void checkTimerTaskConditions() {
        boolean hasTimerToUpdate = mMatchTimerData != null && mMatchTimerData.isRunning && !mMatchTimerData.isEventRemoved();
        boolean enabled = mViewAttached && getVisibility() == View.VISIBLE && hasTimerToUpdate;

        if (enabled) {
            mBroadcastTimer.addTimerTask(mTimerTask);
        } else {
            mBroadcastTimer.removeTimerTask(mTimerTask);
        }
    }
}
