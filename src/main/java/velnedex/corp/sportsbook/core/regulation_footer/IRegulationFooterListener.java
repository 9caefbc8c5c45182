/*
 * Callback contract through which a regulation footer reports a user action string.
 */
package velnedex.corp.sportsbook.core.regulation_footer;

public interface IRegulationFooterListener {
    void onRegulationFooterAction(String action);
}
