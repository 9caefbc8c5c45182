/*
 * Plain enum of eight bet source constants, with no fields or behaviour.
 */
package velnedex.corp.sportsbook.core.betting;

public enum BetSource {
    TOP_EVENTS, MARQUEE_WIDGET, COUPON_WIDGET, MEV, SEV, COUPON, IN_PLAY_HIGHLIGHTS, IN_PLAY_SPORT
}
