/*
 * Presenter contract for the empty betslip, adding clicks on its two option buttons.
 */
package velnedex.corp.sportsbook.core.betting.view;

/**
 * Contract for empty betslip presenters.
 *
 */
public interface IEmptyBetslipPresenter<V extends IBettingView> extends IBettingPresenter<V> {
    void onLeftOptionsButtonClicked();

    void onRightOptionButtonClicked();
}
