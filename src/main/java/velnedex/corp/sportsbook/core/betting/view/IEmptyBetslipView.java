/*
 * Marker view type for the empty betslip; it has no members of its own.
 */
package velnedex.corp.sportsbook.core.betting.view;

public interface IEmptyBetslipView extends IBettingView {

}
