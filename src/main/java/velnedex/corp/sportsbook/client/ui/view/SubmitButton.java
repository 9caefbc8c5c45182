/*
 * Drives a rounded bet-slip submit button from a SubmitState. applySubmitButtonState records the
 * state and hands it to one of several private appliers, which set the title, the bottom title and
 * the normal, selected and disabled background colors, then enable or disable the view. Colors
 * come from styled attributes when they are set, and otherwise from the app's betslip color
 * resources. Enabling is split in two: setEnabled stores the caller's wish in mEnabled, and the
 * appliers only turn the underlying view on when that wish is true. So the last state and the last
 * setEnabled call combine the same way whichever came first.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.betting.view.IBetPlacementPresenter.SubmitState;

public class SubmitButton extends RoundedButtonEx {

    private final int mSubmitReadyNormalColor;
    private final int mSubmitReadySelectedColor;
    private final int mSubmitWarnNormalColor;
    private final int mSubmitWarnSelectedColor;
    private final int mSubmitWarnTextColor;
    private final int mSubmitDisabledColor;

    /**
     * Starts as READY, so setEnabled passes straight through to the view until a not-ready state
     * is applied.
     */
    private SubmitState mState = SubmitState.READY;
    /**
     * Holds the enabled state last asked for through setEnabled, which can differ from what the
     * view shows while the state is NOT_READY or NOT_READY_WITH_DATA.
     */
    private boolean mEnabled = true;

    public SubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A color attribute that is absent reads as 0, and selectColor below treats 0 as "use the
        // resource default".
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SubmitButton);
        int submitReadyNormalColor = a.getColor(R.styleable.SubmitButton_submitReadyNormalColor, 0);
        int submitReadySelectedColor = a.getColor(R.styleable.SubmitButton_submitReadySelectedColor, 0);
        int submitWarnNormalColor = a.getColor(R.styleable.SubmitButton_submitWarnNormalColor, 0);
        int submitWarnSelectedColor = a.getColor(R.styleable.SubmitButton_submitWarnSelectedColor, 0);
        int submitWarnTextColor = a.getColor(R.styleable.SubmitButton_submitWarnTextColor, 0);
        int submitDisabledColor = a.getColor(R.styleable.SubmitButton_submitDisabledColor, 0);
        a.recycle();

        // Because 0 is the absent marker, a style that sets a fully transparent color (0x00000000)
        // also gets the resource default rather than transparency.
        mSubmitReadyNormalColor = selectColor(submitReadyNormalColor, ContextCompat.getColor(context, R.color.betslip_submit_ready_normal_color));
        mSubmitReadySelectedColor = selectColor(submitReadySelectedColor, ContextCompat.getColor(context, R.color.betslip_submit_ready_selected_color));

        mSubmitWarnNormalColor = selectColor(submitWarnNormalColor, ContextCompat.getColor(context, R.color.betslip_submit_warn_normal_color));
        mSubmitWarnSelectedColor = selectColor(submitWarnSelectedColor, ContextCompat.getColor(context, R.color.betslip_submit_warn_selected_color));
        mSubmitWarnTextColor = selectColor(submitWarnTextColor, ContextCompat.getColor(context, R.color.betslip_submit_warn_text_color));

        mSubmitDisabledColor = selectColor(submitDisabledColor, ContextCompat.getColor(context, R.color.betslip_submit_disabled_color));
    }

    public SubmitState getSubmitState() {
        return mState;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;

        // Disabling always reaches the view. Enabling is held back in the two not-ready states:
        // setEnabled(true) while NOT_READY leaves the view disabled, and a later READY applies the
        // stored true.
        if (!enabled || !(mState == SubmitState.NOT_READY || mState == SubmitState.NOT_READY_WITH_DATA)) {
            super.setEnabled(enabled);
        }
    }

    /**
     * isMaxReturn only affects the ready, not-ready and accept bottom titles, and isSingleBet only
     * picks the warning title text. The two without-boost states ignore both.
     */
    public void applySubmitButtonState(final SubmitState state, final boolean isSingleBet, final boolean isMaxReturn) {
        mState = state;
        switch (mState) {
            case READY:
                applySubmitUIReady(isMaxReturn);
                break;
            case NOT_READY:
            case NOT_READY_WITH_DATA:
                applySubmitUINotReady(isMaxReturn);
                break;
            case ACCEPT:
                applySubmitUIAccept(isMaxReturn);
                break;
            case DESELECT:
                applySubmitUIDeselect(isSingleBet);
                break;
            case REMOVE_EXPIRED:
                applySubmitUIRemoveExpired(isSingleBet);
                break;
            case REMOVE_SUSPENDED:
                applySubmitUIRemoveSuspended(isSingleBet);
                break;
            case READY_WITHOUT_BOOST:
                applySubmitWithoutBoost();
                break;
            case READY_WITHOUT_BOOST_AND_ACCEPT:
                applySubmitWithoutBoostAndAcceptOdds();
                break;
        }
    }

    private void applySubmitUIReady(boolean isMaxReturn) {
        setTitle(R.string.bs_place_bet);
        setBottomTitle(isMaxReturn ? R.string.my_bets_details_max_return : R.string.bs_to_return);
        setBackgroundColors(mSubmitReadyNormalColor, mSubmitReadySelectedColor, mSubmitDisabledColor);
        // Re-enables only when the caller has not disabled the button through setEnabled.
        if(mEnabled) super.setEnabled(true);
    }

    private void applySubmitUINotReady(boolean isMaxReturn) {
        setTitle(R.string.bs_place_bet);
        setBottomTitle(isMaxReturn ? R.string.my_bets_details_max_return : R.string.bs_to_return);
        // All three colors are the disabled one, so pressing cannot change the look. The view is
        // disabled whatever mEnabled says.
        setBackgroundColors(mSubmitDisabledColor, mSubmitDisabledColor, mSubmitDisabledColor);
        super.setEnabled(false);
    }

    private void applySubmitUIAccept(boolean isMaxReturn) {
        setTitle(R.string.bs_place_bet_accept);
        setBottomTitle(isMaxReturn ? R.string.my_bets_details_max_return : R.string.bs_to_return);
        setBackgroundColors(mSubmitReadyNormalColor, mSubmitReadySelectedColor, mSubmitDisabledColor);
        if(mEnabled) super.setEnabled(true);
    }

    private void applySubmitUIDeselect(boolean isSingleBet) {
        setTitle(isSingleBet ? R.string.bs_deselect_suspended : R.string.bs_deselect_suspended_bet, mSubmitWarnTextColor);
        // The warning states clear both bottom texts, so no return amount shows under the remove
        // or deselect title.
        setBottomTitle("");
        setBottomValue("");
        setBackgroundColors(mSubmitWarnNormalColor, mSubmitWarnSelectedColor, mSubmitDisabledColor);
        if(mEnabled) super.setEnabled(true);
    }
    private void applySubmitUIRemoveExpired(boolean isSingleBet) {
        setTitle(isSingleBet ? R.string.bs_remove_expired : R.string.bs_remove_expired_bet, mSubmitWarnTextColor);
        setBottomTitle("");
        setBottomValue("");
        setBackgroundColors(mSubmitWarnNormalColor, mSubmitWarnSelectedColor, mSubmitDisabledColor);
        if(mEnabled) super.setEnabled(true);
    }

    private void applySubmitUIRemoveSuspended(boolean isSingleBet) {
        setTitle(isSingleBet ? R.string.bs_remove_suspended : R.string.bs_remove_suspended_bet, mSubmitWarnTextColor);
        setBottomTitle("");
        setBottomValue("");
        setBackgroundColors(mSubmitWarnNormalColor, mSubmitWarnSelectedColor, mSubmitDisabledColor);
        if(mEnabled) super.setEnabled(true);
    }

    private void applySubmitWithoutBoost() {
        setTitle(R.string.bs_place_bet_without_boost);
        // Unlike the other ready states, this always shows the "to return" label, because no
        // isMaxReturn flag reaches it.
        setBottomTitle(R.string.bs_to_return);
        setBackgroundColors(mSubmitReadyNormalColor, mSubmitReadySelectedColor, mSubmitDisabledColor);
        if(mEnabled) super.setEnabled(true);
    }

    private void applySubmitWithoutBoostAndAcceptOdds() {
        setTitle(R.string.bs_place_bet_accept_without_boost);
        setBottomTitle(R.string.bs_to_return);
        setBackgroundColors(mSubmitReadyNormalColor, mSubmitReadySelectedColor, mSubmitDisabledColor);
        if(mEnabled) super.setEnabled(true);
    }

    private int selectColor(int colorFromStyle, int defaultColor) {
        return colorFromStyle == 0 ? defaultColor : colorFromStyle;
    }
}
