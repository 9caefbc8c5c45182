/*
 * Handlers for presses of the keyboard's up and down navigation controls; BetslipKeyboardPresenter
 * implements them.
 */
package velnedex.corp.sportsbook.core.keyboard;

public interface ISwitchableKeyboardPresenter {
    void onNavigationUpClicked();
    void onNavigationDownClicked();
}
