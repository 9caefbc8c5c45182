/*
 * A RelativeLayout badge whose title joins the bet builder label with the odds text, and also the
 * created label once loading has finished. While loading, it shows a loading view; otherwise it
 * shows an up/down trend arrow when a trend is given. onFinishInflate caches the child views from
 * the content container, so updateHeader and the animator factories work only after inflation. The
 * animators slide the content container or the whole badge horizontally by half the width the
 * container leaves free in the parent.
 */
package velnedex.corp.sportsbook.client.ui.view.bet.builder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.client.ui.view.LoadingView;
import velnedex.corp.sportsbook.client.ui.view.OddsChangeIndicator;
import velnedex.corp.sportsbook.core.betting.OddsData;

import javax.annotation.Nullable;

public class BetBuilderBadge extends RelativeLayout {

    private ViewGroup mContentContainer;
    private BaseTextView mTitleView;
    private OddsChangeIndicator mOddsChangeIndicator;
    private LoadingView mLoadingView;

    public BetBuilderBadge(Context context) {
        super(context);
    }

    public BetBuilderBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BetBuilderBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BetBuilderBadge(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The three children are looked up inside the container, not the badge, so the inflated
        // layout must nest them under it; a missing id leaves a null field that throws on first
        // use.
        mContentContainer = findViewById(R.id.bet_builder_content_container);
        mTitleView = mContentContainer.findViewById(R.id.bet_builder_title);
        mOddsChangeIndicator = mContentContainer.findViewById(R.id.recycler_bet_builder_odds_indicator);
        mLoadingView = mContentContainer.findViewById(R.id.badge_odds_loading);
    }

    /**
     * While loading, the trend and createdLabel are ignored, and the trend arrow is hidden
     * whatever trend is passed.
     */
    public void updateHeader(boolean isLoading, String odds, String createdLabel, @Nullable OddsData.Trend trend){
        String text;
        if (isLoading) {
            mLoadingView.setVisibility(VISIBLE);
            mOddsChangeIndicator.setVisibility(GONE);
            // concat adds no separator, so any spacing must come from the strings themselves; a
            // null odds makes String.concat throw NullPointerException.
            text = getResources().getString(R.string.bet_builder).concat(odds);
        } else {
            mLoadingView.setVisibility(GONE);
            // A null trend hides the arrow the same way NONE does.
            if (trend != null) {
                switch (trend) {
                    case NONE:
                        mOddsChangeIndicator.setVisibility(GONE);
                        break;
                    case UP:
                    case DOWN:
                        mOddsChangeIndicator.setVisibility(VISIBLE);
                        // Passes true for UP and false for DOWN.
                        mOddsChangeIndicator.drawOddsUpOrDown(trend.equals(OddsData.Trend.UP));
                        break;
                }
            }else {
                mOddsChangeIndicator.setVisibility(GONE);
            }
            text = getResources().getString(R.string.bet_builder).concat(odds).concat(createdLabel);
        }
        mTitleView.setText(text);
    }

    public Animator getExitChildAnimator(int parentViewWidth) {
        // Moves the container from its current offset to the centring delta; the badge itself
        // stays put.
        return ObjectAnimator.ofFloat(mContentContainer, View.TRANSLATION_X, mContentContainer.getTranslationX(), getLeftDelta(parentViewWidth));
    }

    public Animator getEnterAnimator(int parentViewWidth) {
        // Runs the other way for the whole badge: it starts shifted by the delta and returns to
        // its current translation.
        return ObjectAnimator.ofFloat(this, View.TRANSLATION_X, getLeftDelta(parentViewWidth), getTranslationX());
    }

    private int getLeftDelta(int parentViewWidth) {
        // Needs a measured container, so it must run after layout; for example a parent of 1080
        // and a container of 401 gives (1080-401)/2 = 339 after integer truncation, and a
        // container wider than the parent gives a negative shift.
        return (parentViewWidth - mContentContainer.getMeasuredWidth()) / 2;
    }

}
