/*
 * Quick betslip view that adds a total stake display.
 */
package velnedex.corp.sportsbook.core.betting.view;

public interface IQuickBetslipView extends IBetPlacementView {


    void updateTotalStakeValue(String totalStake, String currencySymbol);

    void showTotalStake(boolean visible);
}
