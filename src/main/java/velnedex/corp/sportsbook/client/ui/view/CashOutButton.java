/*
 * A cash-out button for a bet that switches its title, icon and colours according to the cash-out
 * status. The constructor resolves every state colour from XML attributes, falling back to colour
 * resources. bindData is the entry point for a list item: it hides the button when cash-out is not
 * offered, otherwise applies the status styling and then fills the payout value into the title.
 * Only the active and ready-to-cash-out states keep the click listener.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.data.MyBetItemData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;

public class CashOutButton extends RoundedButtonEx {

    private final int mActiveNormalColor;
    private final int mActiveStrokeColor;
    private final int mActiveTextColor;
    private final int mInActiveStrokeColor;
    private final int mInActiveTextColor;
    private final int mReadyNormalColor;
    private final int mReadyTextColor;
    private final int mReadyPressedColor;
    private final int mFailedNormalColor;
    private final int mSuccessfulNormalColor;

    private MyBetData.CashOutStatus mState = MyBetData.CashOutStatus.ACTIVE;

    /**
     * This is the only constructor, so the view always gets an attribute set. Each colour missing
     * from attrs takes its resource default.
     */
    public CashOutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CashOutButton);
        mActiveNormalColor = a.getColor(R.styleable.CashOutButton_cashOutActiveNormalColor, ContextCompat.getColor(context, R.color.cash_out_button_active_normal_color));
        mActiveStrokeColor = a.getColor(R.styleable.CashOutButton_cashOutActiveStrokeColor, ContextCompat.getColor(context, R.color.cash_out_button_active_stroke_color));
        mActiveTextColor = a.getColor(R.styleable.CashOutButton_cashOutActiveTextColor, ContextCompat.getColor(context, R.color.cash_out_button_active_text_color));
        mInActiveStrokeColor = a.getColor(R.styleable.CashOutButton_cashOutInActiveStrokeColor, ContextCompat.getColor(context, R.color.cash_out_button_in_active_stroke_color));
        mInActiveTextColor = a.getColor(R.styleable.CashOutButton_cashOutInActiveTextColor, ContextCompat.getColor(context, R.color.cash_out_button_in_active_text_color));
        mReadyNormalColor = a.getColor(R.styleable.CashOutButton_cashOutReadyNormalColor, ContextCompat.getColor(context, R.color.cash_out_button_ready_normal_color));
        mReadyTextColor = a.getColor(R.styleable.CashOutButton_cashOutReadyTextColor, ContextCompat.getColor(context, R.color.cash_out_button_ready_text_color));
        mReadyPressedColor = a.getColor(R.styleable.CashOutButton_cashOutReadySelectedColor, ContextCompat.getColor(context, R.color.cash_out_button_ready_selected_color));
        mFailedNormalColor = a.getColor(R.styleable.CashOutButton_cashOutFailedNormalColor, ContextCompat.getColor(context, R.color.cash_out_button_failed_normal_color));
        mSuccessfulNormalColor = a.getColor(R.styleable.CashOutButton_cashOutSuccessfulNormalColor, ContextCompat.getColor(context, R.color.cash_out_button_successful_normal_color));
        a.recycle();
    }

    /**
     * Works on the title already set, so a state must be applied first. Currency and amount are
     * joined with no space: "£" and "12.50" fill the placeholder as "£12.50". A title without the
     * placeholder is set unchanged. The current icon is then set again after the title change.
     */
    public void setCashOutValue(final String currency, final String amount) {
        setTitle(getTopTitle().replace("{payout_value}", currency.concat(amount)));
        setIcon(getIcon());
    }

    public MyBetData.CashOutStatus getState() {
        return mState;
    }

    /**
     * The state is stored even when no case matches, and the look then stays as it was.
     * IN_PROGRESS and PENDING share one look.
     */
    public void applyCashOutButtonState(MyBetData.CashOutStatus newState) {
        mState = newState;
        switch (mState) {
            case ACTIVE:
                applyUIActive();
                break;
            case READY_TO_CASH_OUT:
                applyUIReadyToCashOut();
                break;
            case IN_PROGRESS:
            case PENDING:
                applyUIInProgress();
                break;
            case SUCCEEDED:
                applyUISuccessful();
                break;
            case SUSPENDED:
                applyUIInactive();
                break;
            case FAILED:
                applyUIFailed();
                break;
            default:
                break;
        }
    }

    private void applyUIActive() {
        applyState(R.string.my_bets_cash_out_now, mActiveTextColor);
        setBackgroundColor(mActiveNormalColor, mActiveStrokeColor, mActiveNormalColor);
    }

    /**
     * Only the ready state gets a distinct pressed colour; every other state passes the same
     * colour for normal and pressed. Only active and suspended keep a stroke.
     */
    private void applyUIReadyToCashOut() {
        applyState(R.string.my_bets_cash_out_confirm_request, mReadyTextColor);
        setBackgroundColor(mReadyNormalColor, null, mReadyPressedColor);
    }

    private void applyUIInProgress() {
        applyState(R.string.my_bets_cash_out_sit_tight, mReadyTextColor);
        setBackgroundColor(mReadyNormalColor, null, mReadyNormalColor);
    }

    private void applyUISuccessful() {
        applyState(R.string.my_bets_cash_out_get_in, mReadyTextColor, R.string.gs_icon_check);
        setBackgroundColor(mSuccessfulNormalColor, null, mSuccessfulNormalColor);
    }

    private void applyUIInactive() {
        applyState(R.string.my_bets_cash_out_suspended, mInActiveTextColor);
        setBackgroundColor(mActiveNormalColor, mInActiveStrokeColor, mActiveNormalColor);
    }

    private void applyUIFailed() {
        applyState(R.string.my_bets_cash_out_unsuccessful, mActiveTextColor);
        setBackgroundColor(mFailedNormalColor, null, mFailedNormalColor);
    }

    /**
     * The stroke colour fills two argument slots. Every state passes the inactive text and stroke
     * colours as the last two arguments, whatever the current state.
     */
    private void setBackgroundColor(@ColorInt int normalColor, @ColorInt Integer strokeColor, @ColorInt int pressedColor) {
        setBackgroundColors(normalColor, strokeColor, pressedColor, strokeColor, mInActiveTextColor, mInActiveStrokeColor);
    }

    private void applyState(@StringRes int title, @ColorInt int textColor) {
        applyState(title, textColor, null);
    }

    /**
     * A null icon resource clears the icon. SUCCEEDED is the only state that passes one.
     */
    private void applyState(@StringRes int title, @ColorInt int textColor, @StringRes @Nullable Integer iconResId) {
        setTitle(title, textColor);
        setIcon(iconResId != null ? getResources().getString(iconResId) : null);
    }

    /**
     * Both the item's own flag and the bet's cash-out availability must hold. Otherwise the button
     * is GONE and nothing else changes.
     */
    public void bindData(MyBetItemData itemData, View.OnClickListener onClickListener) {
        if (itemData.showCashoutButton && itemData.data.cashOutAvailable()) {
            MyBetData.CashOutStatus status = itemData.data.getCashOut().getState();
            setVisibility(VISIBLE);
            // Styling is applied before the value, so setCashOutValue replaces the placeholder in
            // the new state's title.
            applyCashOutButtonState(status);
            final String currency;
            final String returns;
            switch (status) {
                case ACTIVE:
                case READY_TO_CASH_OUT:
                    currency = itemData.data.getCurrencySymbol();
                    returns = Formatter.formatNumber(itemData.data.getCashOut().getFullReturn());
                    break;
                // A succeeded cash-out still shows the amount but takes no further clicks.
                case SUCCEEDED:
                    currency = itemData.data.getCurrencySymbol();
                    returns = Formatter.formatNumber(itemData.data.getCashOut().getFullReturn());
                    onClickListener = null;
                    break;
                // Any other state shows an empty value and drops the listener.
                default:
                    currency = "";
                    returns = "";
                    onClickListener = null;
                    break;
            }
            setCashOutValue(currency, returns);
            setOnClickListener(onClickListener);
        }
        else {
            setVisibility(GONE);
        }
    }
}
