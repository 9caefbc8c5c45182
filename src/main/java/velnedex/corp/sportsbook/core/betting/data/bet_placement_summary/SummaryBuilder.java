/*
 * Turns the bets of a betslip and the map of placement requests, each with its optional response,
 * into one BetPlacementSummaryData. build is the fixed sequence. It first calls the abstract
 * systemSummaryInfoList hook, because stakes needs that result, then betId, accaSummaryInfo and
 * pickDataList. It collects error details only when some section came back unsuccessful, and it
 * finishes by sorting every selection into success and failed sets through pickData. Subclasses
 * fill the hooks and can use generatePickData and generateFailedPickData, which share
 * initEWFields, to build per-selection rows.
 */
package velnedex.corp.sportsbook.core.betting.data.bet_placement_summary;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;
import velnedex.corp.sportsbook.core.betting.Bet;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.BetState;
import velnedex.corp.sportsbook.core.betting.Error;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Abstract class for building BetPlacementSummaryData from input data.
 */
public abstract class SummaryBuilder {
    /**
     * Fallback error text used by build when a request has no response, or has a FAILED response
     * with no error entries; being in a LinkedHashSet, it appears at most once however many
     * requests hit it.
     */
    static final String BETPLACEMENT_FAILED = "BETPLACEMENT FAILED";

    /**
     * Generates PickData object for succeeded Bet.
     *
     * @param context  - Client context to get access to different objects.
     * @param selInfo  - SelectionInfo object that related to the requested bet.
     * @param bet      - Related bet.
     * @param betId    - Id of the placed bet, may be null.
     * @return - Built object.
     */
    final BetPlacementSummaryData.PickData generatePickData(IClientContext context, BetPlacementRequest.SelectionInfo selInfo, Bet bet, String betId) {
        UserDataManager userDataManager = context.getUserDataManager();
        // Callers pass the bet paired with the response selection, and no bet id is set when betId
        // is null.
        BetPlacementSummaryData.PickData resultData = new BetPlacementSummaryData.PickData(context, selInfo.eventId);
        resultData.betId = betId;
        resultData.selectionId = bet.getId();
        resultData.live = bet.state().inPlay();
        resultData.isRaceCast = bet.isRaceCast();
        // Race casts get an empty odds string before the starting-price check, so a race cast with
        // starting-price odds still shows nothing; otherwise the localized starting-price title
        // wins over the displayed odds from the response.
        resultData.odds = resultData.isRaceCast ? "" : bet.getSelection().isStartingPriceOdds()
                ? context.getResourcesProvider().stringFromEnum(StringIds.BETSLIP_STARTING_PRICE_TITLE)
                : selInfo.displayOdds;
        resultData.eventId = selInfo.eventId;
        resultData.favoriteActive = userDataManager.getFavourites().isFavouriteEvent(selInfo.eventId);
        resultData.selectionName = bet.getSelectionName();
        resultData.marketName = bet.marketName;
        resultData.eventName = bet.eventName;
        // Each-way values come from the bet's own event, while the lookup below uses the events
        // storage.
        initEWFields(bet, resultData, selInfo.eachWay);
        Event event = context.getEventsStorage().getEvent(selInfo.eventId);
        // When the storage has no event for this id, isOutrightOrSpecial and scoreboard keep
        // whatever the PickData constructor set.
        if (event != null) {
            resultData.isOutrightOrSpecial = (event.isOutright() || event.isSpecials());
            resultData.scoreboard = event.getSummaryScoreboard(context, Scoreboard.ViewType.REGULAR);
        }

        return resultData;
    }

    /**
     * Generates PickData object for failed Bet.
     *
     * @param context  - Client context to get access to different objects.
     * @param bet      - Related bet.
     * @return - Built object.
     */
    final BetPlacementSummaryData.PickData generateFailedPickData(IClientContext context, Bet bet) {
        BetState betState = bet.state();
        BetPlacementSummaryData.PickData resultData = new BetPlacementSummaryData.PickData(context, bet.eventID);
        resultData.selectionId = bet.getId();
        resultData.selectionName = bet.getSelectionName();
        resultData.isRaceCast = bet.isRaceCast();
        resultData.marketName = bet.marketName;
        resultData.eventName = bet.eventName;
        // The order differs from generatePickData: the starting-price check runs first, so a
        // failed race cast with starting-price odds shows the title. Other odds are formatted from
        // the bet state's current odds in the user's chosen odds format.
        resultData.odds = bet.getSelection().isStartingPriceOdds()
                ? context.getResourcesProvider().stringFromEnum(StringIds.BETSLIP_STARTING_PRICE_TITLE)
                : resultData.isRaceCast ? "" : betState.getOdds().current().format(context.getUserDataManager().getSettings().getOddsFormat());
        // A failed bet takes its scoreboard from the bet state, not from the events storage.
        resultData.scoreboard = betState.scoreboard();
        resultData.eventId = bet.eventID;
        resultData.favoriteActive = context.getUserDataManager().getFavourites().isFavouriteEvent(bet.eventID);
        resultData.live = betState.inPlay();
        initEWFields(bet, resultData, betState.isEachWayChecked());
        return resultData;
    }

    /**
     * The each-way flag is taken as given, but the each-way odds and place terms come from the
     * bet's market; both fall back to empty strings when the market or its each-way terms are
     * missing.
     */
    private void initEWFields(@Nonnull Bet bet, @Nonnull BetPlacementSummaryData.PickData pickData, boolean eachWay) {
        pickData.eachWay = eachWay;
        Market market = bet.getEvent().findMarket(bet.marketID);
        if (market != null && market.getEachWay() != null) {
            pickData.ewOdds = market.getEachWay().odds;
            pickData.ewPlace = market.getEachWay().place;
        } else {
            pickData.ewOdds = "";
            pickData.ewPlace = "";
        }
    }

    /**
     * Generates PicksData object with the succeeded and failed picks.
     *
     * @param betPlacementRequests - Map of BetPlacementRequests.
     * @return - Built object.
     */
    protected BetPlacementSummaryData.PicksData pickData(@Nonnull Map<String, BetPlacementRequest> betPlacementRequests) {
        // Sets, so equal Pick objects collapse into one entry and the output carries no request
        // order.
        Set<BetPlacementSummaryData.PicksData.Pick> successPicks = new HashSet<>();
        Set<BetPlacementSummaryData.PicksData.Pick> failedPicks = new HashSet<>();
        for (BetPlacementRequest placementRequest : betPlacementRequests.values()) {
            BetPlacementRequest.Response response = placementRequest.getResponse();
            // Any response that is not FAILED counts as success here, whereas the system builder's
            // checks require SUCCEEDED, so a response with another status can land in the success
            // set here yet in a failed section there.
            boolean isSuccess = response != null && response.getStatus() != BetPlacementRequest.Response.Status.FAILED;
            if (isSuccess) {
                if (placementRequest.getRaceCastId() != null) {
                    // A race cast becomes one pick keyed by its race cast id, with the outright
                    // flag forced to false and the event id taken from the first response
                    // selection.
                    successPicks.add(new BetPlacementSummaryData.PicksData.Pick(
                            placementRequest.type,
                            placementRequest.getRaceCastId(),
                            //check whether bet is outrightOrSpecial
                            false,
                            response.getSelections().get(0).eventId
                    ));
                } else {
                    for (BetPlacementRequest.SelectionInfo selInfo : response.getSelections()) {
                        successPicks.add(new BetPlacementSummaryData.PicksData.Pick(
                                placementRequest.type,
                                selInfo.selectionId,
                                //check whether bet is outrightOrSpecial
                                isOutrightOrSpecial(selInfo),
                                selInfo.eventId
                        ));
                    }
                }
            } else {
                if (placementRequest.getRaceCastId() != null) {
                    // With no usable response, the failed race cast takes its event id from the
                    // first requested selection instead.
                    failedPicks.add(new BetPlacementSummaryData.PicksData.Pick(
                            placementRequest.type,
                            placementRequest.getRaceCastId(),
                            //check whether bet is outrightOrSpecial
                            false,
                            placementRequest.bets.iterator().next().eventId
                    ));
                } else {
                    // Failed picks come from the requested selections, since a failed response has
                    // no selections to read.
                    for (BetPlacementRequest.SelectionInfo selInfo : placementRequest.bets) {
                        failedPicks.add(new BetPlacementSummaryData.PicksData.Pick(
                                placementRequest.type,
                                selInfo.selectionId,
                                //check whether bet is outrightOrSpecial
                                isOutrightOrSpecial(selInfo),
                                selInfo.eventId
                        ));
                    }
                }
            }
        }
        return new BetPlacementSummaryData.PicksData(successPicks, failedPicks);
    }

    private boolean isOutrightOrSpecial(BetPlacementRequest.SelectionInfo selInfo) {
        // Reads the global ClientContext instance rather than a passed-in context; an event
        // missing from storage counts as neither outright nor special.
        Event event = ClientContext.getInstance().getEventsStorage().getEvent(selInfo.eventId);
        return event != null && (event.isOutright() || event.isSpecials());
    }

    /**
     * Builds the sections shown in the summary; build checks each section's success flag to decide
     * whether error details are collected.
     */
    abstract List<BetPlacementSummaryData.SectionItemData> pickDataList(IClientContext context, @Nonnull List<Bet> bets, @Nonnull Map<String, BetPlacementRequest> betPlacementRequests);

    /**
     * Receives the list returned by systemSummaryInfoList, which may be null, as its second
     * argument.
     */
    abstract BetPlacementSummaryData.SummaryStakes stakes(@Nonnull Map<String, BetPlacementRequest> map, List<BetPlacementSummaryData.SummarySystemInfo> systemInfo);

    @Nullable
    abstract String betId(@Nonnull Map<String, BetPlacementRequest> betPlacementRequests);

    @Nullable
    abstract List<BetPlacementSummaryData.SummarySystemInfo> systemSummaryInfoList(@Nonnull Map<String, BetPlacementRequest> map);

    @Nullable
    abstract BetPlacementSummaryData.AccaSummaryInfo accaSummaryInfo(@Nonnull Map<String, BetPlacementRequest> betPlacementRequests);

    /**
     * Builds BetPlacementSummaryData object from the input data.
     *
     * @param context              - Client context to get access to different objects.
     * @param bets                 - List of Bet objects.
     * @param betPlacementRequests - Map of BetPlacementRequests.
     * @param betPlacementMode     - BetPlacementMode of the betslip.
     * @return - Built data.
     */
    public final BetPlacementSummaryData build(IClientContext context, @Nonnull List<Bet> bets, @Nonnull Map<String, BetPlacementRequest> betPlacementRequests, @Nonnull BetPlacementMode betPlacementMode) {
        // Must run before the SummaryInfo is built, since both stakes and SummaryInfo take this
        // list.
        List<BetPlacementSummaryData.SummarySystemInfo> systemInfoList = systemSummaryInfoList(betPlacementRequests);
        BetPlacementSummaryData.SummaryInfo summaryInfo = new BetPlacementSummaryData.SummaryInfo(
                stakes(betPlacementRequests, systemInfoList),
                betId(betPlacementRequests),
                accaSummaryInfo(betPlacementRequests),
                systemInfoList,
                bets.size());
        int errorsCount = 0;
        Set<String> errors = new LinkedHashSet<>();
        List<Error.ResponseType> responseTypes = new ArrayList<>();
        List<BetPlacementSummaryData.SectionItemData> pickDataLists = pickDataList(context, bets, betPlacementRequests);
        // Error details are gathered only if at least one section is unsuccessful; otherwise
        // errors stays empty and the issue message is null.
        boolean doInsertErrorItem = hasDataWithError(pickDataLists);
        if (doInsertErrorItem) {
            // Worked case: one request with no response, one FAILED with errors A and B, and one
            // succeeded give errorsCount 2, errors in order BETPLACEMENT FAILED, A, B, empty
            // string, and response types UNKNOWN_REASON, type of A, type of B.
            for (BetPlacementRequest betPlacementRequest : betPlacementRequests.values()) {
                if (betPlacementRequest.getResponse() == null) {
                    errors.add(BETPLACEMENT_FAILED);
                    errorsCount++;
                    responseTypes.add(Error.ResponseType.UNKNOWN_REASON);
                    continue;
                }

                if (betPlacementRequest.getResponse().getStatus() == BetPlacementRequest.Response.Status.FAILED) {
                    // Counted once per failed request, even when that request carries several
                    // error messages and response types.
                    errorsCount++;
                    if (CollectionUtils.nullOrEmpty(betPlacementRequest.getResponse().getErrors())) {
                        errors.add(BETPLACEMENT_FAILED);
                        responseTypes.add(Error.ResponseType.UNKNOWN_REASON);
                    } else {
                        for (BetPlacementRequest.Response.Error responseError : betPlacementRequest.getResponse().getErrors()) {
                            errors.add(responseError.message);
                            responseTypes.add(Error.ResponseType.getResponseType(responseError.type));
                        }
                    }
                } else {
                    // Non-failed requests add an empty string, which the set keeps only once.
                    errors.add("");
                }
            }
        }

        // The issue message compares the total number of requests against the number that failed.
        BetPlacementSummaryData.ErrorMessage summaryIssueMessage = doInsertErrorItem ? new BetPlacementSummaryData.ErrorMessage(betPlacementRequests.size(), errorsCount, responseTypes) : null;
        return new BetPlacementSummaryData(summaryInfo, pickDataLists, errors, pickData(betPlacementRequests), betPlacementMode, summaryIssueMessage);
    }

    /**
     * Returns true as soon as any section has its success flag false; an empty list gives false.
     */
    private boolean hasDataWithError(List<BetPlacementSummaryData.SectionItemData> pickDataLists) {
        boolean doInsertErrorItem = false;
        for (BetPlacementSummaryData.SectionItemData sectionItemData : pickDataLists) {
            if (!sectionItemData.success) {
                doInsertErrorItem = true;
                break;
            }
        }
        return doInsertErrorItem;
    }

    boolean eachWayEnabled(BetPlacementRequest betPlacementRequest) {
        // Each-way counts as on when either the each-way total odds or the each-way possible
        // winnings is non-empty.
        return !Strings.isNullOrEmpty(betPlacementRequest.eachWayTotalOdds) || !Strings.isNullOrEmpty(betPlacementRequest.eachWayPossibleWinnings);
    }

    String accaTypeValue(int selCount, String displayTotalOdds) {
        // Reads the odds format from the global ClientContext; in UK format no acca label is
        // shown, otherwise 3 selections at "5.20" give "3 @ 5.20".
        boolean isUkFormat = ClientContext.getInstance().getUserDataManager().getSettings().getOddsFormat() == Formatter.OddsType.UK;
        return isUkFormat ? "" : String.valueOf(selCount) + " " + "@" + " " + displayTotalOdds;
    }
}
