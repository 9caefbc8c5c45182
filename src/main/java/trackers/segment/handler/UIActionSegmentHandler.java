/*
 * Turns sportsbook UI callbacks (clicks, slider open and close, reality-check buttons, Fives
 * actions) into Segment analytics events sent through the inherited trackEvent. Most callbacks
 * build a Properties map with the keys screen, feature, action, gesture and optionally value, id
 * and order, and send it as "Tap Event". Many go through the trackTapEvent overloads, which all
 * end in tapEventProperties; others fill the same keys by hand. A few taps also send a second,
 * differently named event first, such as "Top Events Tap", "Top Sports Tap" or "In Play Widget
 * Tap". Widget taps add personalization data through SegmentPersonalizationUtils before sending,
 * and the only mutable state is the slider flag that pairs open and close events.
 */
package trackers.segment.handler;

import com.segment.analytics.Properties;

import velnedex.corp.sportsbook.client.trackers.data.ItemClickData;
import velnedex.corp.sportsbook.client.trackers.events.SliderGameEvents;
import velnedex.corp.sportsbook.client.trackers.events.UserClickEvents;
import velnedex.corp.sportsbook.client.ui.fragment.BottomMenuFragment;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.HomeSportsRibbonLink;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.data.teaser.TeaserData;
import velnedex.corp.sportsbook.core.lobby.LobbyTabs;
import velnedex.corp.sportsbook.core.lobby.sports.SportsCategoryItemData;
import velnedex.corp.sportsbook.core.my_bets.MyBetsFilters;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTabs;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTimeFilter;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.tracker.events.FivesEvents;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import trackers.segment.ISegmentTracker;

/**
 * The tracker and context go to the base class, and the clientContext used in the personalization
 * calls below comes from it, since it is not declared here.
 */
public class UIActionSegmentHandler extends BaseSegmentHandler implements
    UserClickEvents,
    SliderGameEvents,
    FivesEvents {

    /**
     * Sent as both the sport id and the category id when the in-play item of the top sports ribbon
     * is tapped, because that item has neither of its own.
     */
    private static final String TOP_SPORTS_TAP_IN_PLAY_ID = "-2";
    private static final String VALUE_HOME = "home";
    private static final String VALUE_TOP_EVENTS = "top_events";

    /**
     * Starts false and is changed only by onSliderOpened and onSliderClosed, so each "Open Slider"
     * is followed by at most one "Close Slider" and repeated callbacks send nothing.
     */
    private boolean mSliderOpened;

    public UIActionSegmentHandler(@Nonnull ISegmentTracker tracker, @Nonnull IClientContext context) {
        super(tracker, context);
    }

    @Override
    public void onRecyclerItemClick(final ItemClickData data) {
        // A null click is dropped without sending any event.
        if (data == null) {
            return;
        }
        // Only lobby event items on the lobby page are tracked; each such click sends "Top Events
        // Tap" first and then, if the item has an action, a "Tap Event".
        if (data.getPageType().equals(PageType.LOBBY)
                && data.getItemType().equals(RecyclerItemType.LOBBY_EVENT)) {
            trackLobbyEventTap(data);
            trackLobbyEventTapNew(data);
        }
    }

    @Override
    public void onLobbyTabClick(final LobbyTabs tab) {
        final Properties properties = new Properties();
        // getTopMenuTabName returns null for any tab other than promotions, casino and sports, so
        // the value key is then null.
        properties.put("value", getTopMenuTabName(tab));
        trackEvent("Top Menu Tap", properties);
    }

    @Override
    public void onLobbySportsInPlayItemClick(final PageType type, final int position) {
        if (type.equals(PageType.LOBBY)) {
            // Both ids are the in-play constant, so the "Top Sports Tap" gets sport_id "-2" and
            // personalization gets category "-2".
            trackTopSportsTap(position, TOP_SPORTS_TAP_IN_PLAY_ID, TOP_SPORTS_TAP_IN_PLAY_ID);
        }
    }

    @Override
    public void onSportCategoryItemClick(final PageType type, final int position,
                                         final SportsCategoryItemData data) {
        if (type.equals(PageType.LOBBY)) {
            // The sport id is read straight from the data's field, while the category id is used
            // only for personalization inside trackTopSportsTap.
            trackTopSportsTap(position, data.mSportId, data.getCategoryId());
        }
    }

    @Override
    public void onSportLobbyItemClicked(PageType type, int position, HomeSportsRibbonLink item) {
        // Ribbon links that are not sport items, and any tap outside the lobby, send nothing.
        if (type.equals(PageType.LOBBY) && item.isSportItem()) {
            trackTopSportsTap(position, item.getSportId(), item.getSportCategoryId());
        }
    }

    @Override
    public void onLobbyFivesClick() {
        // Sends a "Tap Event" with screen "home", feature "fives", action "open", gesture "tap"
        // and value "sports_widget"; id and order are left out.
        trackTapEvent(VALUE_HOME, "fives", "open", "tap", "sports_widget");
    }

    @Override
    public void onInPlayWidgetClick(@Nonnull String personalizationKey,  @Nonnull Event event, int position) {
        // The older-style event sends the event's category id under league_id and the carousel
        // position as slide_number.
        final Properties inPlayTapProperties = new Properties();
        inPlayTapProperties.put("event_id", event.getId());
        inPlayTapProperties.put("league_id", event.getCategoryId());
        inPlayTapProperties.put("slide_number", position);
        inPlayTapProperties.put("sport_id", event.getSportId());
        trackEvent("In Play Widget Tap", inPlayTapProperties);

        // The second event uses value "sev" with the event id and position; only this one gets the
        // in-play personalization data.
        final Properties tapEventProperties =
                tapEventProperties(VALUE_HOME, "in_play_widget", "open", "tap", "sev", event.getId(), position);
        SegmentPersonalizationUtils.addInplayWidgetPersonalizationProvider(clientContext, tapEventProperties, personalizationKey);
        trackEvent("Tap Event", tapEventProperties);
    }

    @Override
    public void onNextOffWidgetClicked(@Nonnull String eventId,  int position) {
        // Built by hand with the same keys tapEventProperties would produce; order is always
        // present because the position is a primitive int.
        final Properties nextOffTapProperties = new Properties();
        nextOffTapProperties.put("screen", VALUE_HOME);
        nextOffTapProperties.put("feature", "next_off_widget");
        nextOffTapProperties.put("action", "open");
        nextOffTapProperties.put("value", "sev");
        nextOffTapProperties.put("id", eventId);
        nextOffTapProperties.put("gesture", "tap");
        nextOffTapProperties.put("order", position);
        trackEvent("Tap Event", nextOffTapProperties);
    }

    @Override
    public void onTabbedWidgetTabSelected(@Nonnull String personalizationKey, String tabId, int position) {
        // Unlike the other tabbed-widget taps, value holds the selected tab id and id holds the
        // personalization key rather than an event or sport id.
        final Properties tapEventProperties = new Properties();
        tapEventProperties.put("screen", VALUE_HOME);
        tapEventProperties.put("feature", "tabbed_coupon_widget");
        tapEventProperties.put("action", "select");
        tapEventProperties.put("value", tabId);
        tapEventProperties.put("id", personalizationKey);
        tapEventProperties.put("gesture", "tap");
        tapEventProperties.put("order", position);
        // Personalization is added after the base keys, so any key it writes is set last, just
        // before sending.
        SegmentPersonalizationUtils.addCouponWidgetPersonalizationProvider(clientContext, tapEventProperties, personalizationKey);
        trackEvent("Tap Event", tapEventProperties);
    }

    @Override
    public void onTabbedWidgetLeagueClicked(@Nonnull String personalizationKey, @Nonnull String eventId, int position) {
        final Properties tapEventProperties = new Properties();
        tapEventProperties.put("screen", VALUE_HOME);
        tapEventProperties.put("feature", "tabbed_coupon_widget");
        tapEventProperties.put("action", "open");
        // A league tap is reported as opening a multi-event view ("mev"), with the id parameter
        // sent as id.
        tapEventProperties.put("value", "mev");
        tapEventProperties.put("id", eventId);
        tapEventProperties.put("gesture", "tap");
        tapEventProperties.put("order", position);
        SegmentPersonalizationUtils.addCouponWidgetPersonalizationProvider(clientContext, tapEventProperties, personalizationKey);
        trackEvent("Tap Event", tapEventProperties);
    }

    @Override
    public void onTabbedWidgetSportClicked(@Nonnull String personalizationKey, @Nonnull String sportId, int position) {
        final Properties tapEventProperties = new Properties();
        tapEventProperties.put("screen", VALUE_HOME);
        tapEventProperties.put("feature", "tabbed_coupon_widget");
        tapEventProperties.put("action", "open");
        // value "sport" marks a sport tap; id is the sport id.
        tapEventProperties.put("value", "sport");
        tapEventProperties.put("id", sportId);
        tapEventProperties.put("gesture", "tap");
        tapEventProperties.put("order", position);
        SegmentPersonalizationUtils.addCouponWidgetPersonalizationProvider(clientContext, tapEventProperties, personalizationKey);

        trackEvent("Tap Event", tapEventProperties);
    }

    @Override
    public void onTabbedWidgetEventClicked(@Nonnull String personalizationKey, @Nonnull Event event, int position) {
        final Properties tapEventProperties = new Properties();
        tapEventProperties.put("screen", VALUE_HOME);
        tapEventProperties.put("feature", "tabbed_coupon_widget");
        tapEventProperties.put("action", "open");
        // An event tap is reported as opening a single-event view ("sev") with the event's id.
        tapEventProperties.put("value", "sev");
        tapEventProperties.put("id", event.getId());
        tapEventProperties.put("gesture", "tap");
        tapEventProperties.put("order", position);
        SegmentPersonalizationUtils.addCouponWidgetPersonalizationProvider(clientContext, tapEventProperties, personalizationKey);
        trackEvent("Tap Event", tapEventProperties);
    }

    @Override
    public void onTeaserClick(final TeaserData data, final String widgetType, final PageType type) {
        // Teaser clicks on pages other than the lobby send no event; the action link becomes the
        // banner's tap_link.
        if (type.equals(PageType.LOBBY)) {
            trackTopBannerTap(data.getActionLink());
        }
    }

    /**
     * Sends the same "Top Banner Tap" as a teaser click, with the TAC link in place of the
     * teaser's action link.
     */
    @Override
    public void onTeaserTACClick(final TeaserData data, final String widgetType, final PageType type) {
        if (type.equals(PageType.LOBBY)) {
            trackTopBannerTap(data.getTacLink());
        }
    }

    @Override
    public void onLoginButtonClick(final PageType pageType) {
        final Properties properties = new Properties();
        properties.put("feature", "login");
        properties.put("action", "open");
        properties.put("gesture", "tap");

        // screen is set only for the lobby and more pages; from any other page the event is sent
        // with no screen key at all.
        if (pageType == PageType.LOBBY) {
            properties.put("screen", "home");
        } else if (pageType == PageType.MORE) {
            properties.put("screen", "more");
        }

        trackEvent("Tap Event", properties);
    }

    @Override
    public void onRegistrationButtonClick(final PageType pageType) {
        final Properties properties = new Properties();
        properties.put("feature", "register");
        properties.put("gesture", "tap");
        properties.put("action", "open");

        // Same screen rule as login: lobby gives "home", more gives "more", anything else omits
        // the key.
        if (pageType == PageType.LOBBY) {
            properties.put("screen", "home");
        } else if (pageType == PageType.MORE) {
            properties.put("screen", "more");
        }

        trackEvent("Tap Event", properties);
    }

    @Override
    public void onOpenStatistics(@Nonnull final String event) {
        final Properties properties = new Properties();
        properties.put("event_id", event);
        trackEvent("Open Stats", properties);
    }

    @Override
    public void onSliderOpened(@Nonnull final String gameName) {
        // Sends only on the change from closed to open; for open, open, close the result is one
        // "Open Slider" and one "Close Slider".
        if (!mSliderOpened) {
            mSliderOpened = true;
            final Properties properties = new Properties();
            // getGameType maps "blackjack" to "blackjack" and "euroroulette" to "roulette"; any
            // other name gives an empty string.
            properties.put("game", getGameType(gameName));
            trackEvent("Open Slider", properties);
        }
    }

    @Override
    public void onSliderClosed(@Nonnull final String gameName) {
        // A close with no open before it is ignored, and the flag is reset so the next open is
        // reported again.
        if (mSliderOpened) {
            mSliderOpened = false;
            final Properties properties = new Properties();
            properties.put("game", getGameType(gameName));
            trackEvent("Close Slider", properties);
        }
    }

    @Override
    public void onRealityCheckContinueClick(final long sessionTime) {
        // The continue button is reported as action "close", logout as "sign_out" and history as
        // "open", all through trackRealityCheckTap.
        trackRealityCheckTap("close", sessionTime);
    }

    @Override
    public void onRealityCheckLogoutClick(final long sessionTime) {
        trackRealityCheckTap("sign_out", sessionTime);
    }

    @Override
    public void onPlaceBetButtonClick() {
        // Always reports the bet slip screen and carries no value, id or order.
        final Properties properties = new Properties();
        properties.put("feature", "place_bet");
        properties.put("action", "open");
        properties.put("screen", "bet_slip");
        properties.put("gesture", "tap");

        trackEvent("Tap Event", properties);
    }

    @Override
    public void onDepositButtonClicked(final PageType pageType) {
        final Properties properties = new Properties();
        properties.put("feature", "cashier");
        properties.put("gesture", "tap");
        properties.put("action", "open");

        // screen is set only for the bet slip and more pages; any other page sends the event
        // without it.
        if (pageType == PageType.BETSLIP) {
            properties.put("screen", "bet_slip");
        } else if (pageType == PageType.MORE) {
            properties.put("screen", "more");
        }

        trackEvent("Tap Event", properties);
    }

    @Override
    public void onStatisticsOpened(PageType pageType, boolean isFull, String sportId) {
        // Opening and closing share one builder and differ only in the action string.
        processStatisticTracking(pageType, isFull, sportId, true);
    }

    @Override
    public void onStatisticsClosed(PageType pageType, boolean isFull, String sportId) {
        processStatisticTracking(pageType, isFull, sportId, false);
    }

    /**
     * For example, a preview opened from a single event gives action "open", value "preview",
     * screen "sev" and id set to the given sport id.
     */
    private void processStatisticTracking(PageType pageType, boolean isFull, String sportId, boolean isOpened) {
        final Properties statisticsProperties = new Properties();
        statisticsProperties.put("feature", "stats");
        statisticsProperties.put("gesture", "tap");
        statisticsProperties.put("action", isOpened ? "open" : "close");
        statisticsProperties.put("id", sportId);
        statisticsProperties.put("value", isFull ? "full" : "preview");

        // Page types not listed in the switch leave screen null, and that null is still put under
        // "screen".
        String screen = null;
        switch(pageType) {
            case LOBBY:
                screen = VALUE_HOME;
                break;

            // In-play and A-Z pages both count as the multi-event screen "mev".
            case IN_PLAY:
            case AZ:
                screen = "mev";
                break;

            case SINGLE_EVENT:
                screen = "sev";
                break;
        }

        statisticsProperties.put("screen", screen);

        trackEvent("Tap Event", statisticsProperties);
    }

    @Override
    public void onRealityCheckHistoryClick(long sessionTime) {
        trackRealityCheckTap("open", sessionTime);
    }

    private void trackRealityCheckTap(String action, long sessionTime) {
        final Properties properties = new Properties();
        properties.put("screen", "popup");
        properties.put("feature", "rcp");
        properties.put("action", action);
        // The session time is sent as a decimal string, so 3600 becomes "3600"; its unit is
        // whatever the caller passes.
        properties.put("value", String.valueOf(sessionTime));
        properties.put("gesture", "tap");

        trackEvent("Tap Event", properties);
    }

    /**
     * Builds the "Top Events Tap" event; keys come from the item's action string and whichever of
     * event, league, market and selection the click data holds.
     */
    private void trackLobbyEventTap(final ItemClickData data) {
        final Properties properties = new Properties();
        properties.putValue("action", data.getActionString());
        properties.putValue("ui_element", VALUE_TOP_EVENTS);
        properties.putValue("screen", VALUE_HOME);

        // Each optional id is added only when its object is present, so a click without a market
        // has no market_id key.
        if (data.getEvent() != null) {
            properties.putValue("event_id", data.getEvent().getId());
            properties.putValue("sport_id", data.getEvent().getSportId());
        }

        if (data.getLeague() != null) {
            properties.putValue("league_id", data.getLeague().getId());
        }

        if (data.getMarket() != null) {
            properties.putValue("market_id", data.getMarket().getId());
        }

        if (data.getSelection() != null) {
            properties.putValue("selection_id", data.getSelection().getId());
        }

        // slide_number is always sent, whatever else is missing.
        properties.putValue("slide_number", data.getItemPosition());
        trackEvent("Top Events Tap", properties);
    }

    private void trackLobbyEventTapNew(final ItemClickData data) {
        // Without an action no "Tap Event" is sent, although the caller has already sent "Top
        // Events Tap".
        if (data.getAction() == null) {
            return;
        }

        final Properties properties = new Properties();
        properties.put("screen", VALUE_HOME);
        properties.put("feature", "top_events_widget");
        properties.put("gesture", "tap");
        properties.put("order", data.getItemPosition());

        // Each handled action sets action and value and, where the matching object exists, an id;
        // an action not listed here leaves "action" unset.
        switch (data.getAction()) {
            case betslip_add:
                properties.put("action", "add");
                properties.put("value", "betslip");

                // A missing selection leaves out only the id; the event is still sent with action
                // "add" and value "betslip".
                if (data.getSelection() != null) {
                    properties.put("id", data.getSelection().getId());
                }

                break;

            case open_sev:
                properties.put("action", "open");
                properties.put("value", "sev");

                if (data.getEvent() != null) {
                    properties.put("id", data.getEvent().getId());
                }

                break;

            case betslip_remove:
                properties.put("action", "remove");
                properties.put("value", "betslip");

                if (data.getSelection() != null) {
                    properties.put("id", data.getSelection().getId());
                }

                break;

            case open_mev:
                properties.put("action", "open");
                properties.put("value", "mev");

                if (data.getLeague() != null) {
                    properties.put("id", data.getLeague().getId());
                }
                break;
        }

        // Every case sets "action", so this check sends the event only when one of the four cases
        // matched.
        if (properties.get("action") != null) {
            trackEvent("Tap Event", properties);
        }
    }

    /**
     * The link becomes tap_link; this is shared by teaser and TAC clicks.
     */
    private void trackTopBannerTap(@Nonnull final String tapLink) {
        final Properties properties = new Properties();
        properties.put("tap_link", tapLink);
        trackEvent("Top Banner Tap", properties);
    }

    /**
     * Each ribbon tap sends two events: "Top Sports Tap" with slide number and sport id, then a
     * "Tap Event" with the sport id as id and the position as order.
     */
    private void trackTopSportsTap(final int position, final String sportId, final String categoryId) {
        final Properties properties = new Properties();
        properties.put("slide_number", position);
        properties.put("sport_id", sportId);
        trackEvent("Top Sports Tap", properties);

        // value is null so the "Tap Event" has no value key; categoryId is not a key and is used
        // only for personalization.
        final Properties tapEventProperties =
                tapEventProperties(VALUE_HOME, "sports_widget", "open", "tap", null, sportId, position);

        SegmentPersonalizationUtils.addSportWidgetPersonalizationProvider(clientContext, tapEventProperties, categoryId);
        trackEvent("Tap Event", tapEventProperties);
    }

    /**
     * Returns null for any tab not listed; the caller sends that null as the value.
     */
    private String getTopMenuTabName(final LobbyTabs tab) {
        switch (tab) {
            case PROMOTIONS:
                return "promotions";
            case CASINO:
                return "casino";
            case SPORTS:
                return "sports";
        }
        return null;
    }

    /**
     * Matches exact lower-case names only; "Blackjack" would fall through to the empty string.
     */
    private String getGameType(final String game) {
        switch (game) {
            case "blackjack":
                return "blackjack";
            case "euroroulette":
                return "roulette";
        }
        return "";
    }

    @Override
    public void onAZTimeFilterSelected(TimeFilter filter) {
        // The filter's hour count is sent as a string, so a filter of 24 hours gives value "24".
        trackTapEvent("az_sports", "time_filter", "select", "tap", String.valueOf(filter.hoursFromNow));
    }

    @Override
    public void onMyBetTabClicked(MyBetsTabs tab) {
        String value;

        // The default makes every tab not listed, including any added to the enum later, report as
        // "open".
        switch(tab) {
            case CASH_OUT:
                value = "cashout";
                break;

            case SETTLED:
                value = "settled";
                break;

            case GAMES_HISTORY:
                value = "game_history";
                break;

            default:
                value = "open";
                break;
        }

        trackTapEvent("my_bets", "top_nav", "open", "tap", value);
    }

    @Override
    public void onMyBetTimeFilterClick() {
        // Passing a null value means the event has only screen, feature, action and gesture.
        trackTapEvent("my_bets", "time_filter", "open", "tap", null);
    }

    @Override
    public void onMyBetTimeFilterSelected(MyBetsTimeFilter hoursFilter) {
        // Only the filter's period in hours is reported, as a string.
        trackTapEvent("my_bets", "time_filter", "select", "tap", String.valueOf(hoursFilter.periodHours));
    }

    @Override
    public void onMyBetsOverviewEventNameClicked(String eventId) {
        // value "sev" with the event id marks a jump from the bets overview to the single event.
        trackTapEvent("my_bets", "nav", "open", "tap", "sev", eventId);
    }

    @Override
    public void onMyBetDetailsEventNameClicked(String eventId) {
        trackTapEvent("my_bets_details", "nav", "open", "tap", "sev", eventId);
    }

    @Override
    public void onMyBetDetailsLeagueNameClicked(String leagueId) {
        // A league name tap from bet details reports "mev" with the league id.
        trackTapEvent("my_bets_details", "nav", "open", "tap", "mev", leagueId);
    }

    @Override
    public void onMyBetsFilterClicked(MyBetsFilters filter) {
        String value;

        // The default maps every filter other than in-play and pre-match to "all".
        switch(filter) {
            case IN_PLAY:
                value = "in-play";
                break;

            case PRE_MATCH:
                value = "pre-match";
                break;

            default:
                value = "all";
                break;
        }

        trackTapEvent("my_bets", "top_nav", "select", "tap", value);
    }


    @Override
    public void onMyBetsOverviewCashOutClicked(String betslipId, String eventId) {
        // The event id goes in the value slot and the betslip id in the id slot; the four cash-out
        // callbacks differ only in screen and action.
        trackTapEvent("my_bets", "cashout", "open", "tap", eventId, betslipId);
    }

    @Override
    public void onMyBetsOverviewCashOutConfirmClicked(String betslipId, String eventId) {
        trackTapEvent("my_bets", "cashout", "continue", "tap", eventId, betslipId);
    }

    @Override
    public void onMyBetDetailsCashOutClicked(String betslipId, String eventId) {
        trackTapEvent("my_bets_details", "cashout", "open", "tap", eventId, betslipId);
    }

    @Override
    public void onMyBetDetailsCashOutConfirmClicked(String betslipId, String eventId) {
        trackTapEvent("my_bets_details", "cashout", "continue", "tap", eventId, betslipId);
    }

    @Override
    public void onMyBetItemClicked(String betId, int betPosition) {
        // Uses the seven-argument overload directly; the int position is boxed to an Integer, so
        // order is always present.
        trackTapEvent("my_bets", "nav", "open", "tap", "my_bets_details", betId, betPosition);
    }

    @Override
    public void onMyBetDetailsCopyToClipboardClicked(String id) {
        // No value is sent; the copied id goes under id.
        trackTapEvent("my_bets_details", "copy_betslip_id", "add", "tap", null, id);
    }

    @Override
    public void onMyBetDetailsEventWidgetOpened(AbsEventWidgetsPresenter.Type type, String eventId) {
        // VISUALIZATION reports "viz" and every other widget type reports "video"; the event id is
        // the id.
        trackTapEvent("my_bets_details", "stream", "open", "tap", type == AbsEventWidgetsPresenter.Type.VISUALIZATION ? "viz" : "video", eventId);
    }

    @Override
    public void onMyBetDetailsEventWidgetClosed(AbsEventWidgetsPresenter.Type type, String eventId) {
        trackTapEvent("my_bets_details", "stream", "close", "tap", type == AbsEventWidgetsPresenter.Type.VISUALIZATION ? "viz" : "video", eventId);
    }

    @Override
    public void onBottomLobbyClick(BottomMenuFragment fragment) {
        // All bottom-menu taps report screen "home" whatever page is showing; value names the
        // destination.
        trackTapEvent(VALUE_HOME, "bottom_nav", "open", "tap", "home");
    }

    @Override
    public void onBottomAZClick(BottomMenuFragment fragment) {
        trackTapEvent(VALUE_HOME, "bottom_nav", "open", "tap", "az_sports");
    }

    @Override
    public void onBetslipBadgeClick(ISportsbookNavigationPage page) {
        // The bet slip badge is reported as a bottom-nav tap to "bet_slip".
        trackTapEvent(VALUE_HOME, "bottom_nav", "open", "tap", "bet_slip");
    }

    @Override
    public void onMyBetsClick(BottomMenuFragment fragment) {
        trackTapEvent(VALUE_HOME, "bottom_nav", "open", "tap", "my_bets");
    }

    @Override
    public void onMoreClick(BottomMenuFragment fragment) {
        trackTapEvent(VALUE_HOME, "bottom_nav", "open", "tap", "more");
    }

    @Override
    public void onOptedIn() {
        // Fives opt-in uses "opted_in" as both action and value.
        trackTapEvent("fives", "opt_in", "opted_in", "tap", "opted_in");
    }

    @Override
    public void onPlayerRevealed() {
        // Reveal carries no value, so only the four required keys are sent.
        trackTapEvent("fives", "fives", "reveal", "tap", null);
    }

    @Override
    public void onOpenFivesFromDeepLink() {
        // A deep link into Fives is reported from the promotions screen.
        trackTapEvent("promotions", "fives", "open", "tap", "promotions");
    }

    /**
     * Each shorter overload passes null for the missing optional arguments, ending in the
     * seven-argument version.
     */
    private void trackTapEvent(String screen, String feature, String action, String gesture,
                               @Nullable String value) {
        trackTapEvent(screen, feature, action, gesture, value, null);
    }

    private void trackTapEvent(String screen, String feature, String action, String gesture,
                               @Nullable String value, @Nullable String id) {
        trackTapEvent(screen, feature, action, gesture, value, id, null);
    }

    /**
     * Builds the properties and sends them under the fixed name "Tap Event".
     */
    private void trackTapEvent(String screen, String feature, String action, String gesture,
                               @Nullable String value, @Nullable String id, @Nullable Integer order) {
        final Properties properties = tapEventProperties(screen, feature, action, gesture, value, id, order);

        trackEvent("Tap Event", properties);
    }

    /**
     * The four required keys are always put, even when null; value, id and order are added only
     * when non-null, so trackTapEvent("my_bets", "time_filter", "open", "tap", null) yields
     * exactly four keys.
     */
    private Properties tapEventProperties(String screen, String feature, String action, String gesture,
                                          @Nullable String value, @Nullable String id, @Nullable Integer order) {
        final Properties properties = new Properties();
        properties.put("screen", screen);
        properties.put("feature", feature);
        properties.put("action", action);
        properties.put("gesture", gesture);

        if (value != null) {
            properties.put("value", value);
        }

        if (id != null) {
            properties.put("id", id);
        }

        if (order != null) {
            properties.put("order", order);
        }

        return properties;
    }
}
