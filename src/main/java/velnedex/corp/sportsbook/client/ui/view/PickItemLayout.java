/*
 * Builds a horizontal bet-pick row in code from up to three columns, weighted 5:2:3. The first is
 * a description column with the selection, market, event, a scoreboard row with red cards, score
 * and live timer, and an each-way checkbox. Then come an odds column and an optional stake and
 * return column. Styleable attributes are read in init before any child is built, because the
 * one-line flag picks text styles and the stake flag decides whether the third column is added.
 * Public setters push bet data into the child views and hide rows whose value is null. The stake
 * column can be added or removed later.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.core.bean.Event;

public class PickItemLayout extends LinearLayout {
    private final static String STAKE_AND_RESULT_LAYOUT_TAG = "StakeAndResultLayout";

    private int mTitlesTextStyle;

    private boolean mIsStakeAndReturnLayoutVisible;
    private boolean mIsOneLineForMarketSelectionEvent;

    private TextView mReturnTitle;
    private TextView mReturnValue;
    private TextView mStakeTitle;
    private TextView mOdds;

    private TextView mFreeBet;

    private TextView mStakeValue;
    private TextView mSelectionName;
    private TextView mMarketName;
    private TextView mEventName;
    private PeriodTimerView mScoreboard;

    private View mStakeContainer;

    @SuppressWarnings("FieldCanBeLocal")
    private LinearLayout mDescriptionContainer;

    private CheckBoxContainer mEachWayCheckbox;

    private int mDescriptionPaddingLeft;
    private String mReturnText;

    private String mStakeText;

    private Paint mStripePaint;


    public PickItemLayout(Context context) {
        super(context);
        init(null);
    }

    public PickItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PickItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public PickItemLayout(Context context, AttributeSet attrs, int defStyle, int style) {
        super(context, attrs, defStyle, style);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The field is still zero at this point, so the description column's left padding is read
        // from the dimension resource.
        if (mDescriptionPaddingLeft == 0) {
            mDescriptionPaddingLeft = getResources().getDimensionPixelSize(R.dimen.peek_layout_descr_left_margin);
        }
        // When attrs is null, as in the one-argument constructor, every attribute takes its
        // default; the array is recycled once the five values are copied out.
        TypedArray typedArray = getContext().getTheme().
                obtainStyledAttributes(attrs, R.styleable.PickItemLayout, 0, 0);
        mStripePaint = new Paint();
        mStripePaint.setColor(ContextCompat.getColor(getContext(), R.color.peek_layout_red_stripe));
        setOrientation(HORIZONTAL);

        mIsStakeAndReturnLayoutVisible = typedArray.getBoolean(R.styleable.PickItemLayout_stake_and_return_layout_visible, false);
        mIsOneLineForMarketSelectionEvent = typedArray.getBoolean(R.styleable.PickItemLayout_one_line_for_market_selection_event, false);
        mReturnText = typedArray.getString(R.styleable.PickItemLayout_return_title);
        mStakeText = typedArray.getString(R.styleable.PickItemLayout_stake_title);
        // Style flag applied to both the stake and return titles, defaulting to Typeface.NORMAL.
        mTitlesTextStyle = typedArray.getInt(R.styleable.PickItemLayout_stake_and_return_titles_text_style, Typeface.NORMAL);
        typedArray.recycle();

        // Children are appended left to right in this order; re-adding the stake column later also
        // appends it, so it stays to the right of the odds.
        addDescriptionLayout();
        addOdds();
        addStakeAndResultLayout();
    }

    void addDescriptionLayout() {
        mDescriptionContainer = new LinearLayout(getContext());
        mDescriptionContainer.setOrientation(VERTICAL);
        Context contextSmallTitle = new ContextThemeWrapper(getContext(), R.style.RecyclerBetslipSmallTitle);
        // The one-line flag chooses single-line or four-line style variants, and the market and
        // event names follow the same choice.
        Context contextSmallSub = new ContextThemeWrapper(getContext(), mIsOneLineForMarketSelectionEvent
                ? R.style.RecyclerBetslipSecondaryText
                : R.style.RecyclerBetslipSecondaryText4Line);
        Context contextEventName = new ContextThemeWrapper(getContext(), mIsOneLineForMarketSelectionEvent
                ? R.style.RecyclerBetslipSecondaryText
                : R.style.RecyclerBetslipSecondaryText4Line);
        Context context = new ContextThemeWrapper(getContext(), mIsOneLineForMarketSelectionEvent
                ? R.style.RecyclerBetslipBigText
                : R.style.RecyclerBetslipBigText4Line);
        // Each text view gets its style twice, through the theme wrapper and as the third
        // constructor argument.
        mSelectionName = new BaseTextView(context,
                null,
                mIsOneLineForMarketSelectionEvent ? R.style.RecyclerBetslipBigText : R.style.RecyclerBetslipBigText4Line);
        mMarketName = new BaseTextView(contextSmallSub,
                null,
                mIsOneLineForMarketSelectionEvent
                        ? R.style.RecyclerBetslipSecondaryText
                        : R.style.RecyclerBetslipSecondaryText4Line);
        mEventName = new BaseTextView(contextEventName,
                null,
                mIsOneLineForMarketSelectionEvent
                        ? R.style.RecyclerBetslipSecondaryText
                        : R.style.RecyclerBetslipSecondaryText4Line);
        // Created before addScoreboardContainer, which places this view at the end of the
        // scoreboard row.
        mScoreboard = new PeriodTimerView(contextSmallTitle, null
        ,R.style.RecyclerBetslipSmallTitle);

        mDescriptionContainer.addView(mSelectionName);
        mDescriptionContainer.addView(mMarketName);
        mDescriptionContainer.addView(mEventName);
        addScoreboardContainer();

        // Needs mDescriptionContainer to exist already, since the checkbox goes into it below the
        // scoreboard row.
        addEachWayCheckbox();

        // Zero width makes the weight set the share: 5 of 10 parts when the stake column is
        // present, 5 of 7 without it.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5.0f);
        params.gravity = Gravity.TOP;
        // Only left and bottom padding are set; the 2 dp bottom is converted to pixels for the
        // screen density.
        mDescriptionContainer.setPadding(mDescriptionPaddingLeft, 0, 0, UiTools.getPixelForDp(getContext(), 2));

        addView(mDescriptionContainer, params);
    }

    private void addScoreboardContainer() {
        // Row order is home red card, match score, away red card, then the timer; the cards and
        // score start hidden and carry ids for findViewById.
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(HORIZONTAL);
        addRedCardView(linearLayout, R.id.home_red_card, 2,8);
        addMatchScoreView(linearLayout);
        addRedCardView(linearLayout, R.id.away_red_card, 0, 12);
        linearLayout.addView(mScoreboard);
        mDescriptionContainer.addView(linearLayout);
    }

    /**
     * The third argument becomes the left margin and the fourth the right margin, both in dp, and
     * the card has a fixed size of 12 by 17 dp.
     */
    private void addRedCardView(LinearLayout linearLayout, int id, float topMarginDp, float bottomMarginDp) {
        BaseTextView redCardView = new BaseTextView(new ContextThemeWrapper(getContext(), R.style.football_scoreboard_red_card_style), null, 0);
        redCardView.setId(id);
        redCardView.setVisibility(GONE);
        redCardView.setSingleLine(true);
        redCardView.setTextAppearance(getContext(), R.style.football_scoreboard_red_card_style);
        linearLayout.addView(redCardView);
        // addView without params attaches LinearLayout.LayoutParams generated by the container, so
        // the cast holds and the object is edited in place before the next layout pass.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) redCardView.getLayoutParams();
        layoutParams.width = UiTools.getPixelForDp(getContext(), 12);
        layoutParams.height = UiTools.getPixelForDp(getContext(), 17);
        layoutParams.leftMargin = UiTools.getPixelForDp(getContext(), topMarginDp);
        layoutParams.rightMargin = UiTools.getPixelForDp(getContext(), bottomMarginDp);
    }

    private void addMatchScoreView(LinearLayout linearLayout) {
        BaseTextView scoreView = new BaseTextView(new ContextThemeWrapper(getContext(), R.style.RecyclerFootballScore), null, 0);
        scoreView.setId(R.id.match_score_view);
        scoreView.setVisibility(GONE);
        linearLayout.addView(scoreView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scoreView.getLayoutParams();
        // Score width follows its text, with an 8 dp gap before the away red card.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.rightMargin = UiTools.getPixelForDp(getContext(), 8);
    }

    private void addEachWayCheckbox() {
        Context contextSmallText = new ContextThemeWrapper(getContext(), R.style.RecyclerBetslipEWCheckbox);
        mEachWayCheckbox = new CheckBoxContainer(contextSmallText, null, R.style.RecyclerBetslipEWCheckbox);
        mEachWayCheckbox.setUnCheckedTextColor(ContextCompat.getColor(getContext(), R.color.bs_each_way_checkbox_text_color_unchecked));
        // Icon and text sizes are passed as pixel values read from dimension resources;
        // padding_betslip_item is used for the gap between icon and text and for the top and
        // bottom padding.
        mEachWayCheckbox.setIconSize(getResources().getDimensionPixelSize(R.dimen.betslip_each_way_checkbox_icon_text_size));
        mEachWayCheckbox.setTextColor(ContextCompat.getColor(getContext(), R.color.recycler_betslip_text));
        mEachWayCheckbox.setTextSize(getResources().getDimensionPixelSize(R.dimen.betslip_each_way_checkbox_small_text_size));
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_betslip_item);
        mEachWayCheckbox.setTextLeftMargin(padding);
        mEachWayCheckbox.setPaddingRelative(0, padding, 0, padding);
        mDescriptionContainer.addView(mEachWayCheckbox);
    }

    void addOdds() {
        // Odds get their own vertical column of weight 2, aligned right, with padding_betslip_item
        // on both sides.
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(VERTICAL);

        Context contextBigText = new ContextThemeWrapper(getContext(), R.style.RecyclerBetslipBigText);
        mOdds = new BaseTextView(contextBigText, null, R.style.RecyclerBetslipBigText);

        // Layout settings
        LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.padding_betslip_item);
        lparams.gravity = Gravity.RIGHT;
        lparams.leftMargin = padding;
        lparams.rightMargin = padding;
        mOdds.setLayoutParams(lparams);

        container.addView(mOdds);
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2.0f);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(container, layoutParams);
    }

    public void setStakeAndReturnLayoutVisible(boolean isVisible) {
        // The early return on an unchanged flag keeps a second stake column from being appended
        // while one is shown.
        if (mIsStakeAndReturnLayoutVisible == isVisible) {
            return;
        }
        mIsStakeAndReturnLayoutVisible = isVisible;
        addStakeAndResultLayout();
    }

    void addStakeAndResultLayout() {
        // When shown, a fresh column is built and appended, so the stake, return and free-bet
        // fields point at the new views; when hidden, the tagged container is removed if present,
        // which does nothing during init when the flag starts false.
        if (mIsStakeAndReturnLayoutVisible) {
            mStakeContainer = createStakeAndResultLayout();
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3.0f);
            layoutParams.gravity = Gravity.TOP;
            addView(mStakeContainer, layoutParams);
        } else {
            View view = findViewWithTag(STAKE_AND_RESULT_LAYOUT_TAG);
            if (view != null) {
                removeView(view);
            }
        }
    }

    /**
     * Titles fall back to the bs_stake and bs_to_return strings when the XML gave none, and the
     * free-bet badge starts hidden in place of nothing until showFreeBetOrStakeTitle is called.
     */
    View createStakeAndResultLayout() {
        LinearLayout stakeContainer = new LinearLayout(getContext());
        stakeContainer.setTag(STAKE_AND_RESULT_LAYOUT_TAG);
        stakeContainer.setOrientation(VERTICAL);
        final int padding = UiTools.getPixelForDp(getContext(), 4);
        stakeContainer.setPadding(0, padding, 0, padding);

        Context freeBetContext = new ContextThemeWrapper(getContext(), R.style.FreeBetBadge);
        mFreeBet = new ItFontTextView(freeBetContext, null, R.style.FreeBetBadge);
        mFreeBet.setText(R.string.freebet);
        mFreeBet.setId(R.id.pick_item_free_bet);
        stakeContainer.addView(mFreeBet, new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFreeBet.setVisibility(GONE);

        Context contextStakeAndReturn = new ContextThemeWrapper(getContext(), R.style.MyBetsStakeAndReturn);
        mStakeTitle = new BaseTextView(contextStakeAndReturn, null, R.style.MyBetsStakeAndReturn);
        mStakeTitle.setText(mStakeText != null ? mStakeText : getContext().getText(R.string.bs_stake));
        mStakeTitle.setTypeface(mStakeTitle.getTypeface(), mTitlesTextStyle);
        stakeContainer.addView(mStakeTitle);

        Context contextStakeValue = new ContextThemeWrapper(getContext(), R.style.MyBetsValues);
        mStakeValue = new BaseTextView(contextStakeValue, null, R.style.MyBetsValues);
        mStakeValue.setId(R.id.pick_item_stake_value);
        stakeContainer.addView(mStakeValue);

        Context contextReturn = new ContextThemeWrapper(getContext(), R.style.MyBetsStakeAndReturn);
        mReturnTitle = new BaseTextView(contextReturn, null, R.style.MyBetsStakeAndReturn);
        mReturnTitle.setText(mReturnText != null ? mReturnText : getContext().getText(R.string.bs_to_return));
        mReturnTitle.setTypeface(mStakeTitle.getTypeface(), mTitlesTextStyle);
        stakeContainer.addView(mReturnTitle);

        Context resultValue = new ContextThemeWrapper(getContext(), R.style.MyBetsValues);
        mReturnValue = new BaseTextView(resultValue, null, R.style.MyBetsValues);
        mReturnValue.setId(R.id.pick_item_return_value);
        stakeContainer.addView(mReturnValue);

        return stakeContainer;
    }

    public void showFreeBetOrStakeTitle(boolean showFreeBet) {
        // Both fields stay null until the stake column is first created, so this does nothing
        // before then; the badge and the stake title take turns in the same slot.
        if (mFreeBet != null && mStakeTitle != null) {
            mFreeBet.setVisibility(showFreeBet ? VISIBLE : GONE);
            mStakeTitle.setVisibility(showFreeBet ? GONE : VISIBLE);
        }
    }

    public void setSelectionName(CharSequence selectionName) {
        mSelectionName.setText(selectionName);
    }

    public void setMarketName(String marketName) {
        mMarketName.setVisibility(marketName == null ? GONE : VISIBLE);
        mMarketName.setText(marketName);
    }

    public void setEventName(String eventName) {
        if (eventName == null) {
            mEventName.setVisibility(GONE);
        } else {
            mEventName.setVisibility(VISIBLE);
            mEventName.setText(eventName);
        }
    }

    /**
     * Goes through PeriodTimerView.setText(String), which clears any timer data, so a running
     * clock stops updating.
     */
    public void setScoreboard(String scoreboard) {
        if (scoreboard == null) {
            mScoreboard.setVisibility(GONE);
        } else {
            mScoreboard.setVisibility(VISIBLE);
            mScoreboard.setText(scoreboard);
        }
    }

    /**
     * With an event the row is always shown, even for a null scoreboard, which PeriodTimerView
     * turns into empty text; the clock ticks only if the text holds "<match_timer>" and the event
     * has timer data.
     */
    public void setScoreboard(String scoreboard, Event event) {
        if (event == null) {
            setScoreboard(scoreboard);
        } else {
            mScoreboard.setVisibility(VISIBLE);
            mScoreboard.setText(scoreboard, event);
        }
    }

    public void setScoreboardTextColor(@ColorInt int textColor) {
        mScoreboard.setTextColor(textColor);
    }

    public void setOdds(String odds) {
        mOdds.setText(odds);
    }

    public void setEachWay(String each, String place, boolean isEachWay) {
        if (isEachWay) {
            mEachWayCheckbox.setVisibility(VISIBLE);
            // Example: each "1/5" and place "3" replace {odds} and {place} in the terms string,
            // prefixed by the abbreviation and a space; both must be non-null, as String.replace
            // rejects a null replacement.
            String text = getResources().getString(R.string.bs_each_way_abbreviation)
                    + " "
                    + getResources().getString(R.string.bs_each_way_place_terms_text)
                    .replace("{odds}", each).replace("{place}", place);
            mEachWayCheckbox.setText(text);
            // Checked and disabled, so the checkbox only displays the terms.
            mEachWayCheckbox.setEnabled(false);
            mEachWayCheckbox.setChecked(true);
        } else {
            mEachWayCheckbox.setVisibility(GONE);
        }
    }

    /**
     * This and setReturnValue require the stake column to have been created at least once, since
     * these fields are only assigned in createStakeAndResultLayout.
     */
    public void setStakeValue(String stakeValue) {
        mStakeValue.setText(stakeValue);
    }

    public void setReturnValue(String returnValue) {
        mReturnValue.setText(returnValue);
    }

    public void setTitleMaxLines(int maxLines) {
        // A maxLines of 1 or less gives single-line mode, while 3 allows wrapping up to three
        // lines; setMaxLines runs second because setSingleLine itself changes the line limit.
        mSelectionName.setSingleLine(maxLines < 2);
        mSelectionName.setMaxLines(maxLines);
    }

    public TextView getSelectionNameView() {
        return mSelectionName;
    }

    public TextView getMarketNameView() {
        return mMarketName;
    }
}
