/*
 * Turns screen-open callbacks into "Screen" analytics events sent with version 2. Each public
 * method picks a fixed screen name, an optional tab and an optional identifier, then reaches the
 * four-argument trackScreenEvent through shorter overloads. That method sends only when
 * performance data is supplied, not yet marked tracked, and has its HANDLE phase done; it then
 * attaches the phase durations and marks the data tracked. A null TrackPerformanceData therefore
 * never produces an event, and each TrackPerformanceData object yields at most one.
 */
package trackers.segment.handler;

import com.segment.analytics.Properties;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.betting.BetslipState;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTabs;
import velnedex.corp.sportsbook.core.tracker.events.ScreenEvents;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import trackers.segment.ISegmentTracker;

public class ScreenSegmentHandler extends BaseSegmentHandler implements ScreenEvents {

    /**
     * Version number passed to trackEvent with every Screen event.
     */
    private static final int SCREEN_VERSION = 2;

    public ScreenSegmentHandler(@Nonnull ISegmentTracker tracker, @Nonnull IClientContext clientContext) {
        super(tracker, clientContext);
    }

    /**
     * Name, tab and value are collected first, but they are sent only if the performance gate
     * below passes; otherwise the built properties are discarded.
     */
    private void trackScreenEvent(@Nonnull String screenName, @Nullable TrackPerformanceData trackPerformanceData, @Nullable String tab, @Nullable String identifier) {
        final Properties properties = new Properties();
        properties.putValue("name", screenName);

        if (tab != null)
            properties.putValue("tab", tab);

        if (identifier != null)
            properties.putValue("value", identifier);

        // Null data or data already marked tracked sends nothing, so reopening a screen with the
        // same performance object does not report it twice.
        if (trackPerformanceData != null && !trackPerformanceData.isTrackedAlready()) {
            // HANDLE's finish is marked before its completion is checked. If isPhaseDone still
            // returns false, nothing is sent and the data stays untracked, so a later call can try
            // again.
            trackPerformanceData.markFinishTime(TrackPerformanceData.Phase.HANDLE);

            if (trackPerformanceData.isPhaseDone(TrackPerformanceData.Phase.HANDLE)) {
                properties.putValue("init_duration", trackPerformanceData.getPhaseTime(TrackPerformanceData.Phase.INIT));
                properties.putValue("data_duration", trackPerformanceData.getPhaseTime(TrackPerformanceData.Phase.DATA));
                properties.putValue("parse_duration", trackPerformanceData.getPhaseTime(TrackPerformanceData.Phase.PARSE));
                properties.putValue("handle_duration", trackPerformanceData.getPhaseTime(TrackPerformanceData.Phase.HANDLE));
                properties.putValue("total_duration", trackPerformanceData.calcTotal());
                trackEvent("Screen", properties, SCREEN_VERSION);
                // Marking happens only after trackEvent, which makes the isTrackedAlready check
                // above block any repeat for this object.
                trackPerformanceData.markAsTracked();
            }
        }
    }

    /**
     * Passes a null identifier, so the value property is omitted.
     */
    private void trackScreenEvent(@Nonnull String screenName, @Nullable TrackPerformanceData trackPerformanceData, @Nullable String tab) {
        trackScreenEvent(screenName, trackPerformanceData, tab, null);
    }

    /**
     * Passes a null tab, so only the name and the durations are sent.
     */
    private void trackScreenEvent(@Nonnull String screenName, @Nullable TrackPerformanceData trackPerformanceData) {
        trackScreenEvent(screenName, trackPerformanceData, null);
    }

    @Override
    public void onOpenAZCoupons(TrackPerformanceData trackPerformanceData) {
        // Coupons and sports share the az_sports screen name and are told apart only by the tab.
        trackScreenEvent("az_sports", trackPerformanceData, "coupons");
    }

    @Override
    public void onOpenAZSports(TrackPerformanceData trackPerformanceData) {
        trackScreenEvent("az_sports", trackPerformanceData, "sports");
    }

    @Override
    public void onOpenSportCompetitions(TrackPerformanceData trackPerformanceData, String sportName) {
        // All sport views report sport_overview; the tab names the view and the sport name goes
        // into the value property.
        trackScreenEvent("sport_overview", trackPerformanceData, "competitions", sportName);
    }

    @Override
    public void onOpenSportGroupedCompetitions(TrackPerformanceData trackPerformanceData, String sportName) {
        trackScreenEvent("sport_overview", trackPerformanceData, "grouped_competitions", sportName);
    }

    @Override
    public void onOpenSportCoupons(TrackPerformanceData trackPerformanceData, String sportName) {
        trackScreenEvent("sport_overview", trackPerformanceData, "coupons", sportName);
    }

    @Override
    public void onOpenSportOutrights(TrackPerformanceData trackPerformanceData, String sportName) {
        trackScreenEvent("sport_overview", trackPerformanceData, "outrights", sportName);
    }

    @Override
    public void onOpenSportSpecials(TrackPerformanceData trackPerformanceData, String sportName) {
        trackScreenEvent("sport_overview", trackPerformanceData, "specials", sportName);
    }

    @Override
    public void onOpenSportGroupedSpecials(TrackPerformanceData trackPerformanceData, String sportName) {
        trackScreenEvent("sport_overview", trackPerformanceData, "grouped_specials", sportName);
    }

    @Override
    public void onOpenCouponOverview(TrackPerformanceData trackPerformanceData) {
        trackScreenEvent("coupon_overview", trackPerformanceData);
    }

    @Override
    public void onOpenLeagueMatches(TrackPerformanceData trackPerformanceData, String leagueName) {
        // League views follow the same pattern as sport views, with the league name sent as the
        // value.
        trackScreenEvent("league_overview", trackPerformanceData, "matches", leagueName);
    }

    @Override
    public void onOpenLeagueOutrights(TrackPerformanceData trackPerformanceData, String leagueName) {
        trackScreenEvent("league_overview", trackPerformanceData, "outrights", leagueName);
    }

    @Override
    public void onOpenLeagueSpecials(TrackPerformanceData trackPerformanceData, String leagueName) {
        trackScreenEvent("league_overview", trackPerformanceData, "specials", leagueName);
    }

    @Override
    public void onOpenSevH2h(TrackPerformanceData trackPerformanceData, String eventName) {
        // Single-event views report "sev", with the event name as the value.
        trackScreenEvent("sev", trackPerformanceData, "h2h", eventName);
    }

    @Override
    public void onOpenSevGroup(TrackPerformanceData trackPerformanceData, String eventName) {
        trackScreenEvent("sev", trackPerformanceData, "group", eventName);
    }

    @Override
    public void onOpenSevHorseRacing(TrackPerformanceData trackPerformanceData, String eventName) {
        trackScreenEvent("sev", trackPerformanceData, "horses", eventName);
    }

    @Override
    public void onOpenHorseRacingHome(TrackPerformanceData trackPerformanceData) {
        // Horse-racing views have no identifier, only a tab.
        trackScreenEvent("horse_racing_overview", trackPerformanceData, "racing_home");
    }

    @Override
    public void onOpenHorseRacingMeetings(TrackPerformanceData trackPerformanceData) {
        trackScreenEvent("horse_racing_overview", trackPerformanceData, "meetings");
    }

    @Override
    public void onOpenHorseRacingFutureRacing(TrackPerformanceData trackPerformanceData) {
        trackScreenEvent("horse_racing_overview", trackPerformanceData, "future_racing");
    }

    @Override
    public void onOpenVirtualFootball(TrackPerformanceData trackPerformanceData) {
        // Virtual sports share one screen name, and the tab names the sport.
        trackScreenEvent("virtual", trackPerformanceData, "football");
    }

    @Override
    public void onOpenVirtualBasketball(TrackPerformanceData trackPerformanceData) {
        trackScreenEvent("virtual", trackPerformanceData, "basketball");
    }

    @Override
    public void onOpenVirtualHorseRacing(TrackPerformanceData trackPerformanceData) {
        trackScreenEvent("virtual", trackPerformanceData, "horse_racing");
    }

    @Override
    public void onOpenVirtualGreyhounds(TrackPerformanceData trackPerformanceData) {
        trackScreenEvent("virtual", trackPerformanceData, "greyhounds");
    }

    @Override
    public void onOpenSettings(TrackPerformanceData trackPerformanceData) {
        // Screens like this one send only the name and the durations, with no tab or value.
        trackScreenEvent("settings", trackPerformanceData);
    }

    @Override
    public void onOpenMore(TrackPerformanceData trackPerformanceData) {
        trackScreenEvent("more", trackPerformanceData);
    }

    @Override
    public void onOpenBetslip(@Nonnull BetslipState betslipState, TrackPerformanceData trackPerformanceData) {
        // Only the EMPTY, QUICK and REGULAR states assign a screen name here.
        String screenName = null;

        switch (betslipState) {
            case EMPTY:
                screenName = "empty_bet_slip";
                break;
            case QUICK:
                screenName = "quick_bet_slip";
                break;
            case REGULAR:
                screenName = "bet_slip";
                break;
        }
        trackScreenEvent(screenName, trackPerformanceData);
    }

    @Override
    public void onOpenHomeCasino(TrackPerformanceData trackPerformanceData) {
        // Home screen sections are told apart by the tab.
        trackScreenEvent("home", trackPerformanceData, "casino");
    }

    @Override
    public void onOpenHomePromotions(TrackPerformanceData trackPerformanceData) {
        trackScreenEvent("home", trackPerformanceData, "promotions");
    }

    @Override
    public void onOpenHomeSports(TrackPerformanceData trackPerformanceData) {
        trackScreenEvent("home", trackPerformanceData, "sports");
    }

    @Override
    public void onOpenLogin(TrackPerformanceData trackPerformanceData) {
        trackScreenEvent("sign_in", trackPerformanceData);
    }

    @Override
    public void onOpenRegistration(TrackPerformanceData trackPerformanceData) {
        trackScreenEvent("sign_up", trackPerformanceData);
    }

    @Override
    public void onOpenForgotPassword(TrackPerformanceData trackPerformanceData) {
        trackScreenEvent("forgot_password", trackPerformanceData);
    }

    @Override
    public void onOpenInPlaySection(TrackPerformanceData trackPerformanceData, String sectionName) {
        // In-play sections pass no tab; the section name is sent as the value.
        trackScreenEvent("in_play", trackPerformanceData, null, sectionName);
    }

    @Override
    public void onOpenMyBets(TrackPerformanceData trackPerformanceData, MyBetsTabs tab) {
        String screenName;

        // The chosen string is sent as the tab of the my_bets screen; any tab other than the three
        // listed is reported as "open".
        switch (tab) {
            case SETTLED:
                screenName = "settled";
                break;
            case CASH_OUT:
                screenName = "cashout";
                break;
            case GAMES_HISTORY:
                screenName = "game_history";
                break;
            default:
                screenName = "open";
                break;
        }
        trackScreenEvent("my_bets", trackPerformanceData, screenName);
    }

    @Override
    public void onOpenMyBetDetails(TrackPerformanceData trackPerformanceData, String betId) {
        // The bet id is sent as the value, with no tab.
        trackScreenEvent("my_bets_details", trackPerformanceData, null, betId);
    }

    @Override
    public void onOpenFives(TrackPerformanceData trackPerformanceData) {
        trackScreenEvent("fives", trackPerformanceData);
    }
}
