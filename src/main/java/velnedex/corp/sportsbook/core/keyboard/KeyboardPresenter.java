/*
 * Turns keypad presses into a stake string kept in mStringBuilder. The string is limited to six
 * digits before the locale decimal separator and two after it, and every change is reported to the
 * listener set shared through KeyboardManager. Predefined stake buttons and setText fill the
 * buffer and set a flag, so the next digit, dot or backspace wipes it instead of editing it.
 * onDoneClicked parses the buffer with '.' as separator and then clears it. While a view is bound,
 * the presenter follows settings updates and pushes predefined stake labels to the view.
 */
package velnedex.corp.sportsbook.core.keyboard;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;

import java.math.BigDecimal;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class KeyboardPresenter<V extends IKeyboardView> extends BasePresenter<V> implements UserDataManager.SettingsListener{

    /**
     * This is the same Set object KeyboardManager holds, so adding or removing here affects every
     * presenter and the manager.
     */
    protected Set<KeyboardListener> mListeners = KeyboardManager.getInstance().getListeners();
    /**
     * Raw entered text using mDotSymbol as separator; it is package-private, and
     * BetslipKeyboardPresenter reads it directly.
     */
    StringBuilder mStringBuilder = new StringBuilder();
    public static final int DIGITS_BEFORE_DOT = 6;
    public static final int DIGITS_AFTER_DOT = 2;
    public static final BigDecimal MAX_STAKE;
    /**
     * The locale decimal separator, set in onViewBound; the input methods compare characters
     * against it.
     */
    char mDotSymbol;
    /**
     * True after a predefined stake or setText filled the buffer; only clearEnteredText resets it.
     */
    private boolean isPredefinedStakePressed;

    static {
        // Appends DIGITS_BEFORE_DOT nines, a dot, then DIGITS_AFTER_DOT nines, so 6 and 2 give
        // "999999.99", the largest value the digit limits allow.
        StringBuilder patternBuilder = new StringBuilder();

        for (int i = 0; i < DIGITS_BEFORE_DOT; ++i) {
            patternBuilder.append(9);
        }

        patternBuilder.append(".");

        for (int i = 0; i < DIGITS_AFTER_DOT; ++i) {
            patternBuilder.append(9);
        }
        MAX_STAKE = new BigDecimal(patternBuilder.toString());
    }

    public KeyboardPresenter(IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    protected void onViewBound(@Nonnull V view) {
        super.onViewBound(view);
        UserDataManager manager = mClientContext.getUserDataManager();
        // Pushes the current predefined stakes once before subscribing, so the view shows them
        // without waiting for a settings change.
        onSettingsUpdated(null, manager.getSettings());
        manager.addSettingsListener(this);
        mDotSymbol = Formatter.getDefaultLocaleDecimalSeparator();
    }

    @Override
    protected void onViewUnbound(V view) {
        super.onViewUnbound(view);
        mClientContext.getUserDataManager().removeSettingsListener(this);
    }

    public void notifyKeyboardClosed(IKeyboardView keyboardView) {
        for (KeyboardListener listener : mListeners) {
            listener.onKeyboardClosed(keyboardView);
        }
    }

    public void notifyKeyboardOpened(IKeyboardView keyboardView) {
        for (KeyboardListener listener : mListeners) {
            listener.onKeyboardOpened(keyboardView);
        }
    }

    /**
     * number indexes the settings' predefined stakes array, and an index outside it throws
     * ArrayIndexOutOfBoundsException. The formatted stake replaces any typed text, and the flag
     * makes the next edit start over.
     */
    public void onPredefinedStakeClicked(int number) {
        clearEnteredText();
        ISettings settings = mClientContext.getUserDataManager().getSettings();
        BigDecimal[] predefinedStakes = settings.getPredefinedStakes();
        mStringBuilder.append(Formatter.formatDisplayStake(predefinedStakes[number]));
        isPredefinedStakePressed = true;
        notifyTextChanged();
    }

    public void onDigitClicked(int number){
        if(isPredefinedStakePressed){
            clearEnteredText();
        }

        // Digit limits differ before and after the separator, so the method first records whether
        // one is present.
        boolean isDotInput = isBuilderContainsChar(mDotSymbol);

        // Strips leading zeros from the integer part. For example, "0" followed by 0 is ignored,
        // and "0" followed by 5 becomes "5". A run of zeros such as "00" from setText is cleared
        // before the digit is added.
        if (!isDotInput && mStringBuilder.length() > 0) {

            boolean isZeros = true;

            for (int i = 0; i < mStringBuilder.length(); ++i) {
                char c = mStringBuilder.charAt(i);

                if (c != '0') {
                    isZeros = false;
                    break;
                }
            }

            if (isZeros) {
                if (mStringBuilder.length() > 1) {
                    mStringBuilder.setLength(0);
                } else if (mStringBuilder.length() == 1) {
                    if (number == 0) {
                        return;
                    } else {
                        mStringBuilder.setLength(0);
                    }
                }
            }
        }

        // Before the separator, a digit is appended only while the buffer holds fewer than 6
        // characters. After it, length minus the separator index counts the separator plus the
        // decimals. With ',' as separator, "12,5" gives 4-2=2, which is at most 2, so a second
        // decimal is accepted; "12,50" gives 3, so a third is rejected.
        if ((mStringBuilder.length() < DIGITS_BEFORE_DOT && !isDotInput)
        || (isDotInput && (mStringBuilder.length() - mStringBuilder.indexOf(String.valueOf(mDotSymbol))) <= DIGITS_AFTER_DOT)) {
            mStringBuilder.append(number);
            notifyTextChanged();
        }
    }

    public void onBackspaceClicked() {
        // After a predefined stake or setText, backspace clears the whole value instead of
        // deleting one character. Listeners are notified either way, even when the buffer was
        // already empty.
        if(mStringBuilder.length() > 0 && !isPredefinedStakePressed){
            mStringBuilder.deleteCharAt(mStringBuilder.length() - 1);
        }else{
            clearEnteredText();
        }
        notifyTextChanged();
    }

    public void onDotClicked() {
        if(isPredefinedStakePressed){
            clearEnteredText();
        }

        // Only one separator is allowed. On an empty buffer, Strings.DIGITS[0] is added first, and
        // no digit limit is checked for the dot.
        if(!isBuilderContainsChar(mDotSymbol)) {
            if (mStringBuilder.length() == 0) {
                mStringBuilder.append(Strings.DIGITS[0]);
            }

            mStringBuilder.append(mDotSymbol);
            notifyTextChanged();
        }
    }

    public void onCancelClicked(){
        // The text is cleared before listeners hear of the cancel, and no onEnteredTextChanged is
        // sent for the clear.
        clearEnteredText();
        for(KeyboardListener keyboardListener : mListeners) {
            keyboardListener.onCancelClicked();
        }
    }

    public void onDoneClicked(IKeyboardView keyboardView){
        // Listeners get the parsed stake before the buffer is cleared; no text-change notification
        // follows the clear.
        BigDecimal stake = mStringBuilder.length() > 0 ? new BigDecimal(convertToDoubleFormat(mStringBuilder)) : Constants.INVALID_STAKE;
        for(KeyboardListener keyboardListener : mListeners) {
            keyboardListener.onDoneClicked(keyboardView, stake);
        }
        clearEnteredText();
    }

    protected String convertToDoubleFormat(StringBuilder stringBuilder){
        // Replaces every occurrence of mDotSymbol with '.', giving the form BigDecimal parses.
        return stringBuilder.toString().replace(mDotSymbol, ".".charAt(0));
    }

    public void addKeyboardListener(KeyboardListener keyboardListener) {
        mListeners.add(keyboardListener);
    }

    public void removeKeyboardListener(KeyboardListener keyboardListener) {
        mListeners.remove(keyboardListener);
    }

    /**
     * Replaces the buffer with text as given, without checking the digit limits, and marks it so
     * the next key press wipes it. A null text leaves the buffer empty.
     */
    public void setText(@Nullable CharSequence text, boolean shouldNotify){
        clearEnteredText();
        if (text != null) {
            mStringBuilder.append(text);
        }
        isPredefinedStakePressed = true;
        if(shouldNotify) {
            notifyTextChanged();
        }
    }

    private void notifyTextChanged() {
        for (KeyboardListener keyboardListener : mListeners) {
            keyboardListener.onEnteredTextChanged(mStringBuilder.toString());
        }
    }

    /**
     * Resets both the buffer and the predefined flag; it is final, so subclasses cannot change
     * this reset.
     */
    public final void clearEnteredText(){
        mStringBuilder.setLength(0);
        isPredefinedStakePressed = false;
    }

    @Nonnull
    public final String getEnteredText() {
        // Returns the text with '.' as separator; an empty buffer gives an empty string.
        return convertToDoubleFormat(mStringBuilder);
    }

    private boolean isBuilderContainsChar(char c){
        for(int i = 0; i < mStringBuilder.length(); ++i){
            if(mStringBuilder.charAt(i) == c){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSettingsUpdated(ISettings oldSettings, ISettings newSettings) {
        // Builds one label per predefined stake: the currency symbol of the current balance, read
        // at update time, followed by Formatter.formatNumber of the stake.
        runViewUIAction(view -> {
            String symbol = mClientContext.getUserDataManager().getBalance().currency.getSymbol();
            BigDecimal[] predefinedStakes = newSettings.getPredefinedStakes();
            String[] values = new String[predefinedStakes.length];
            for (int i = 0; i < predefinedStakes.length; ++i) {
                BigDecimal stake = predefinedStakes[i];
                values[i] = symbol + Formatter.formatNumber(stake);
            }

            view.setPredefinedStakesValues(values);
        });
    }

    @Override
    public void onFavouritesUpdated(ISettings settings) {

    }

}
