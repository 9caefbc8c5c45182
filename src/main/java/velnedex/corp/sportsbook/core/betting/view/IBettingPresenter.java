/*
 * Base presenter contract for betting views, generic over the view and listening to betslip
 * changes. It handles verify, settings and contact-us clicks.
 */
package velnedex.corp.sportsbook.core.betting.view;

import velnedex.corp.sportsbook.core.betting.IBetslipObservable;
import velnedex.corp.sportsbook.core.data.Stake;

import java.math.BigDecimal;

public interface IBettingPresenter<V extends IBettingView> extends IBetslipObservable.Listener {

    /**
     * A shared stake constant whose amount is minus one; as an interface field it is one static
     * instance for all implementers.
     */
    Stake NO_STAKE = new Stake(BigDecimal.ONE.negate(), false);

    void onVerifyButtonClicked(V view);

    void onBettingSettingsClicked(V view);
    void onContactUsButtonClicked(V view);

}
