/*
 * Joins betslip observation, bet placement observation and pick editing into one controller
 * contract that adds no members of its own.
 */
package velnedex.corp.sportsbook.core.betting;

public interface IBetslipController extends IBetslipObservable, IBetplacementObservable, IBetslipPicks {

}
