/*
 * Turns bet-slip and bet-placement callbacks into analytics events. Each event's data is built as
 * a Segment Properties map and passed, with an event name, to the inherited trackEvent. Adding or
 * removing bets goes through generateBetslipProperties, which sends one event per bet. Placement
 * outcomes start from commonBetPlacementProperties; placed bets then get transaction fields and
 * rejected bets get error fields. Switch helpers map placement modes, bet types and bet sources to
 * fixed lowercase strings.
 */
package trackers.segment.handler;

import com.segment.analytics.Properties;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.betting.Bet;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.BetSource;
import velnedex.corp.sportsbook.core.betting.BetType;
import velnedex.corp.sportsbook.core.betting.BetslipState;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.tracker.events.BetPlacementEvents;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import trackers.segment.ISegmentTracker;

public class BetPlacementSegmentHandler extends BaseSegmentHandler implements BetPlacementEvents {

    /**
     * These values fill the bet_type property; note that SYSTEM mode is reported as "multiple".
     */
    private static final String BET_TYPE_ACCA = "acca";
    private static final String BET_TYPE_SINGLE = "single";
    private static final String BET_TYPE_SYSTEM = "multiple";
    /**
     * Sentinel value reported as the odds of a race-cast bet, both in bet-slip events and in
     * odds_list.
     */
    private static final String RACE_CAST_ODDS = "-1";

    public BetPlacementSegmentHandler(@Nonnull ISegmentTracker tracker, @Nonnull IClientContext clientContext) {
        super(tracker, clientContext);
    }

    @Override
    public void onBetAdded(Bet[] bets, BetPlacementMode mode, BetslipState betslipState, int betSlipQuantity) {
        // Sends one "Betslip Added" event per bet in the array, so an empty array sends nothing.
        final List<Properties> propertiesList = generateBetslipProperties(bets);
        for (final Properties properties : propertiesList)
            trackEvent("Betslip Added", properties);
    }

    @Override
    public void onBetRemoved(Bet[] bets, BetPlacementMode mode, BetslipState betslipState, int betSlipQuantity) {
        final List<Properties> propertiesList = generateBetslipProperties(bets);
        for (final Properties properties : propertiesList)
            trackEvent("Betslip Removed", properties);
    }

    @Override
    public void onBetSlipRemoveAllClick(BetPlacementMode betPlacementMode, int betsQuantity) {
        final Properties properties = new Properties();
        properties.putValue("bet_type", getBetType(betPlacementMode));
        properties.putValue("num_selections", betsQuantity);
        trackEvent("Betslip Cleared", properties);
    }

    @Override
    public void onBetSlipClose(@Nonnegative int selectionCount) {
        final Properties properties = new Properties();
        properties.putValue("num_selections", selectionCount);
        trackEvent("Close Betslip", properties);
    }

    @Override
    public void onBetSlipOpen(@Nonnull BetPlacementMode mode) {
        final Properties properties = new Properties();
        properties.putValue("screen", getBetType(mode));
        trackEvent("Open Betslip", properties);
    }

    @Override
    public void onPlacedBetResult(Collection<BetPlacementRequest> requests, BetslipState betslipState, BetPlacementSummaryData summaryData, long requestTime) {
        // A request whose response is null sends no event, and so does a response whose status is
        // neither FAILED nor SUCCEEDED.
        for (final BetPlacementRequest request : requests) {
            BetPlacementRequest.Response response = request.getResponse();

            if (response != null) {
                if (response.getStatus().equals(BetPlacementRequest.Response.Status.FAILED))
                    trackEvent("Bet Rejected", betRejectedProperties(request, requestTime));
                else if (response.getStatus().equals(BetPlacementRequest.Response.Status.SUCCEEDED))
                    trackEvent("Bet Placed", betPlacedProperties(request, requestTime));

            }
        }
    }

    @Override
    public void onPlacedBetRejected(Collection<BetPlacementRequest> requests, List<BetPlacementRequest.Response.Error> errors, long requestTime) {
        // The same error list is applied to every request, so each "Bet Rejected" event carries
        // that list's first error.
        for (final BetPlacementRequest request : requests)
            trackEvent("Bet Rejected", betRejectedProperties(request, errors, requestTime));
    }

    /**
     * The latency argument is whatever time value the caller passed in; it goes unchanged into
     * commonBetPlacementProperties as request_latency.
     */
    private Properties betPlacedProperties(BetPlacementRequest request, long requestLatency) {
        final Properties properties = commonBetPlacementProperties(request, requestLatency);
        properties.putValue("transaction_id", request.ref);
        properties.putValue("currency", request.currency.toLowerCase());
        BetPlacementRequest.Response response = request.getResponse();

        if (response != null)
            properties.putValue("bet_id", response.getBetslipId());

        return properties;
    }

    /**
     * Errors come from the request's own response; with a null response the event carries only the
     * common properties.
     */
    private Properties betRejectedProperties(BetPlacementRequest request, long requestLatency) {
        final BetPlacementRequest.Response response = request.getResponse();
        final Properties properties = commonBetPlacementProperties(request, requestLatency);

        if (response != null)
            addErrorProperties(properties, response.getErrors());

        return properties;
    }

    private Properties betRejectedProperties(BetPlacementRequest request, List<BetPlacementRequest.Response.Error> errors, long requestLatency) {
        final Properties properties = commonBetPlacementProperties(request, requestLatency);

        addErrorProperties(properties, errors);

        return properties;
    }

    /**
     * Only the first error is reported. A null or empty list leaves the properties unchanged, so
     * error_id and error_message are simply absent.
     */
    private void addErrorProperties(Properties properties, List<BetPlacementRequest.Response.Error> errors) {
        if (errors != null && !errors.isEmpty()) {

            properties.putValue("error_id", errors.get(0).type);
            properties.putValue("error_message", errors.get(0).message);
        }
    }

    /**
     * Builds the fields shared by "Bet Placed" and "Bet Rejected". Per-selection details are
     * gathered by matching each SelectionInfo in the request to a picked Bet with the same
     * selection id.
     */
    private Properties commonBetPlacementProperties(BetPlacementRequest request, long requestLatency) {
        final Properties properties = new Properties();

        // system_bet_type appears only for SYSTEM mode; in that mode it is added alongside
        // bet_type "multiple".
        if (request.getBetPlacementMode().equals(BetPlacementMode.SYSTEM))
            properties.putValue("system_bet_type", getSystemBetType(request.getBetType()));

        properties.putValue("bet_type", getBetType(request.getBetPlacementMode()));
        properties.putValue("stake", request.amount);
        properties.putValue("free_bet", request.freeBet != null);
        // The long is narrowed to int, so only values within int range are kept exactly.
        properties.putValue("request_latency", (int) requestLatency);
        final List<String> eventIds = new ArrayList<>();
        final List<String> leagueIds = new ArrayList<>();
        final List<String> marketIds = new ArrayList<>();
        final List<String> selectionIds = new ArrayList<>();
        final List<String> sportIds = new ArrayList<>();
        final List<Boolean> inPlaySelections = new ArrayList<>();
        final List<String> odds = new ArrayList<>();
        // Ends up true if any selection is each way; once it is set true, later selections cannot
        // clear it.
        boolean eachWay = false;

        // Event, market and selection ids are added for every SelectionInfo. Odds, in-play, league
        // and sport are added only when a matching picked Bet is found, so those lists can be
        // shorter than selection_id_list and need not line up with it by index. For example, with
        // 3 selections where one has no match, selection_id_list holds 3 entries and odds_list
        // holds 2.
        for (BetPlacementRequest.SelectionInfo bet : request.bets) {
            eventIds.add(bet.eventId);

            marketIds.add(bet.marketId);
            selectionIds.add(bet.selectionId);

            if (!eachWay)
                eachWay = bet.eachWay;

            // The break keeps only the first picked Bet whose selection id matches.
            for (final Bet pickedBet : request.getBetPickList()) {
                if (pickedBet.getSelection().getId().equals(bet.selectionId)) {
                    // For a normal bet, the odds string is taken from the request's SelectionInfo,
                    // not from the picked Bet.
                    odds.add(pickedBet.isRaceCast() ? RACE_CAST_ODDS : bet.odds);
                    inPlaySelections.add(pickedBet.getEvent().inPlay());
                    leagueIds.add(pickedBet.eventCategoryID);
                    sportIds.add(pickedBet.sportID);
                    break;
                }
            }
        }

        properties.putValue("each_way", eachWay);
        // Counts every SelectionInfo in the request, whether or not it matched a picked Bet.
        properties.putValue("num_selections", selectionIds.size());
        properties.putValue("selection_id_list", selectionIds);
        properties.putValue("market_id_list", marketIds);
        properties.putValue("league_id_list", leagueIds);
        properties.putValue("event_id_list", eventIds);
        properties.putValue("sport_id_list", sportIds);
        properties.putValue("in_play_list", inPlaySelections);
        properties.putValue("odds_list", odds);
        final List<String> oddsSourceList = new ArrayList<>();
        // Built from the whole pick list, with one entry per picked Bet in pick-list order,
        // regardless of how request.bets matched it.
        CollectionUtils.iterate(request.getBetPickList(), bet -> oddsSourceList.add(bet.state().getOdds().getOddsSource()));
        properties.putValue("odds_source_list", oddsSourceList);

        return properties;
    }

    /**
     * Returns one Properties map per bet, in array order; each map carries event, league, market
     * and sport ids, the in-play flag, odds, selection id, and an optional source element.
     */
    private List<Properties> generateBetslipProperties(Bet... bets) {
        final List<Properties> propertiesList = new ArrayList<>();

        for (final Bet bet : bets) {
            final Properties properties = new Properties();

            properties.putValue("event_id", bet.eventID);
            properties.putValue("in_play", bet.getEvent().inPlayReal());
            properties.putValue("league_id", bet.eventCategoryID);
            properties.putValue("market_id", bet.marketID);
            properties.putValue("sport_id", bet.sportID);

            final String sourceName = getSourceElement(bet.source);
            // source_element is added only when the bet source maps to a known name; otherwise the
            // key is left out.
            if (sourceName != null)
                properties.put("source_element", sourceName);

            // Adds personalisation_provider if the user's personal data marks this event's league
            // or sport as personalised.
            SegmentPersonalizationUtils.addEventPersonalizationProvider(clientContext, properties, bet.getEvent());

            // A race-cast bet has several selections, so their ids are joined with commas. The
            // separator is written only when another selection follows, so selections 11, 12 and
            // 13 give "11,12,13" with no trailing comma.
            if (bet.isRaceCast()) {
                final Iterator<Selection> iterator = bet.iterator();
                StringBuilder selectionIds = new StringBuilder();
                while (iterator.hasNext()) {
                    Selection selection = iterator.next();
                    selectionIds.append(selection.getId());

                    if (iterator.hasNext())
                        selectionIds.append(",");
                }

                properties.putValue("odds", RACE_CAST_ODDS);
                properties.putValue("selection_id", selectionIds);
            } else {
                // Starting-price selections report "SP"; other bets report their current odds
                // formatted with Formatter.OddsType.EU. In this branch selection_id is the bet's
                // own id.
                properties.putValue("odds", bet.getSelection().isStartingPriceOdds() ? "SP" : bet.state().getOdds().current().format(Formatter.OddsType.EU));
                properties.putValue("selection_id", bet.getId());
            }

            propertiesList.add(properties);
        }

        return propertiesList;
    }

    /**
     * Any mode other than the three listed yields an empty string, so bet_type is still present.
     */
    private String getBetType(BetPlacementMode betPlacementMode) {
        switch (betPlacementMode) {
            case SYSTEM:
                return BET_TYPE_SYSTEM;
            case ACCA:
                return BET_TYPE_ACCA;
            case SINGLE:
                return BET_TYPE_SINGLE;
        }
        return "";
    }

    /**
     * Each listed system bet type maps to its lowercase name, for example TWO_FOLDS to "doubles";
     * any other type yields an empty string.
     */
    private String getSystemBetType(BetType betType) {
        switch (betType) {
            case SINGLE:
                return "single";
            case ACCA:
                return "acca";
            case TWO_FOLDS:
                return "doubles";
            case THREE_FOLDS:
                return "trebles";
            case FOUR_FOLDS:
                return "fourfolds";
            case FIVE_FOLDS:
                return "fivefolds";
            case SIX_FOLDS:
                return "sixfolds";
            case SEVEN_FOLDS:
                return "sevenfolds";
            case TRIXIE:
                return "trixie";
            case YANKEE:
                return "yankee";
            case CANADIAN:
                return "canadian";
            case HEINZ:
                return "heinz";
            case PATENT:
                return "patent";
            case LUCKY_15:
                return "lucky15";
            case LUCKY_31:
                return "lucky31";
            case LUCKY_63:
                return "lucky63";
            case SUPER_HEINZ:
                return "superheinz";
            case GOLIATH:
                return "goliath";
        }
        return "";
    }

    @Nullable
    private String getSourceElement(final @Nullable BetSource betSource) {
        if (betSource == null)
            return null;

        switch (betSource) {
            case TOP_EVENTS:
                return "top_events";
            case MARQUEE_WIDGET:
                return "marquee_widget";
            case COUPON_WIDGET:
                return "coupon_widget";
            case MEV:
                return "mev";
            case SEV:
                return "sev";
            case COUPON:
                return "coupon";
            case IN_PLAY_HIGHLIGHTS:
                return "inplay_highlight";
            case IN_PLAY_SPORT:
                return "inplay_sport";
        }
        return null;
    }
}
