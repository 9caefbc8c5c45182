/*
 * Screen-open callbacks, one per screen, each given TrackPerformanceData and, for many, a key, id
 * or label for the content shown. Unlike the other event interfaces these methods are abstract, so
 * an implementing class must define all of them, and adding a method here breaks every implementer
 * until it does.
 */
package velnedex.corp.sportsbook.core.tracker.events;

import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.betting.BetslipState;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTabs;

public interface ScreenEvents {

    /**
     * Methods without a second argument cover screens that need no content key.
     */
    void onOpenCouponOverview(TrackPerformanceData data);

    /**
     * The sport outrights screen is keyed by a coupon key, the league screens below by a
     * competition key, and the sport-level screens further down by a sport id.
     */
    void onOpenSportOutrights(TrackPerformanceData data, String couponKey);

    void onOpenLeagueOutrights(TrackPerformanceData data, String competitionKey);

    void onOpenLeagueSpecials(TrackPerformanceData data, String competitionKey);

    void onOpenLeagueMatches(TrackPerformanceData data, String competitionKey);

    void onOpenSportCoupons(TrackPerformanceData data, String trackKey);

    void onOpenVirtualFootball(TrackPerformanceData data);

    void onOpenVirtualHorseRacing(TrackPerformanceData data);

    void onOpenVirtualBasketball(TrackPerformanceData data);

    void onOpenVirtualGreyhounds(TrackPerformanceData data);

    void onOpenFives(TrackPerformanceData data);

    void onOpenSportGroupedCompetitions(TrackPerformanceData data, String sportId);

    void onOpenSportSpecials(TrackPerformanceData data, String sportId);

    void onOpenSportGroupedSpecials(TrackPerformanceData data, String sportId);

    void onOpenSportCompetitions(TrackPerformanceData data, String sportId);

    /**
     * The single-event view screens receive a label rather than an id.
     */
    void onOpenSevGroup(TrackPerformanceData data, String label);

    void onOpenSevHorseRacing(TrackPerformanceData data, String label);

    void onOpenSevH2h(TrackPerformanceData data, String label);

    void onOpenHorseRacingHome(TrackPerformanceData data);

    void onOpenHorseRacingMeetings(TrackPerformanceData data);

    void onOpenHorseRacingFutureRacing(TrackPerformanceData data);

    /**
     * The in-play section receives its sport filter as a string.
     */
    void onOpenInPlaySection(TrackPerformanceData data, String sportFilter);

    void onOpenAZCoupons(TrackPerformanceData data);

    void onOpenAZSports(TrackPerformanceData data);

    /**
     * onOpenBetslip takes the slip state first and the performance data second, the reverse of the
     * other methods.
     */
    void onOpenBetslip(BetslipState state, TrackPerformanceData data);

    /**
     * The my bets screens receive the selected tab or the receipt of the bet opened.
     */
    void onOpenMyBets(TrackPerformanceData data, MyBetsTabs myBetsTabs);

    void onOpenMyBetDetails(TrackPerformanceData data, String receipt);

    void onOpenHomeCasino(TrackPerformanceData data);

    void onOpenHomePromotions(TrackPerformanceData data);

    void onOpenHomeSports(TrackPerformanceData data);

    void onOpenLogin(TrackPerformanceData data);

    void onOpenForgotPassword(TrackPerformanceData data);

    void onOpenRegistration(TrackPerformanceData data);

    void onOpenSettings(TrackPerformanceData data);

    void onOpenMore(TrackPerformanceData data);

}
