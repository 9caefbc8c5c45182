/*
 * Receives input from the settings screen: keyboard events through KeyboardListener, and taps on
 * the manual or a predetermined stake.
 */
package velnedex.corp.sportsbook.core.data.user;

import velnedex.corp.sportsbook.core.keyboard.KeyboardListener;

import java.math.BigDecimal;

public interface ISettingsPresenter extends KeyboardListener {
    void onManualStakeClicked(ISettingsView view, BigDecimal stake);

    void onPredeterminedStakeClicked(ISettingsView view, int index, BigDecimal stake);
}
