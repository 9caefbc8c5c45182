/*
 * Common pop-up view with a timer plus logout and continue actions.
 */
package velnedex.corp.sportsbook.core.dialog;

public interface IRealityCheckPopUpView extends ICommonPopUpView {

    void startTimer();

    void stopTimer();

    void onLogoutAction();

    void onContinueAction();
}
