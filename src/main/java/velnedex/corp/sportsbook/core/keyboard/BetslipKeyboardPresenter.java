/*
 * Adds up and down navigation to the stake keyboard presenter. Each navigation click parses the
 * entered text into a stake and passes it to every listener in the shared set inherited from
 * KeyboardPresenter. When nothing has been typed, Constants.INVALID_STAKE is passed instead.
 */
package velnedex.corp.sportsbook.core.keyboard;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.Constants;

import java.math.BigDecimal;

public class BetslipKeyboardPresenter<V extends IKeyboardView> extends KeyboardPresenter<V> implements ISwitchableKeyboardPresenter{

    public BetslipKeyboardPresenter(IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    public void onNavigationUpClicked() {
        // The locale separator is swapped for '.' before parsing, so with ',' as separator the
        // text "12,5" reaches listeners as 12.5.
        BigDecimal stake = mStringBuilder.length() > 0 ? new BigDecimal(convertToDoubleFormat(mStringBuilder)) : Constants.INVALID_STAKE;
        for(KeyboardListener keyboardListener : mListeners) {
            keyboardListener.onNavigationUpClicked(stake);
        }
    }

    @Override
    public void onNavigationDownClicked() {
        BigDecimal stake = mStringBuilder.length() > 0 ? new BigDecimal(convertToDoubleFormat(mStringBuilder)) : Constants.INVALID_STAKE;
        for(KeyboardListener keyboardListener : mListeners) {
            keyboardListener.onNavigationDownClicked(stake);
        }
    }
}
