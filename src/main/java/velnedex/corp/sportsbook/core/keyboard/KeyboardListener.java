/*
 * Callbacks for text changes, Done, Cancel, open, close and navigation. Stake arguments from the
 * presenters are Constants.INVALID_STAKE when no text was entered.
 */
package velnedex.corp.sportsbook.core.keyboard;

import java.math.BigDecimal;

public interface KeyboardListener {
    void onEnteredTextChanged(String enteredText);
    void onDoneClicked(IKeyboardView keyboardView, BigDecimal stake);
    void onCancelClicked();
    void onKeyboardOpened(IKeyboardView keyboardView);
    void onKeyboardClosed(IKeyboardView keyboardView);
    void onNavigationUpClicked(BigDecimal stake);
    void onNavigationDownClicked(BigDecimal stake);
}
