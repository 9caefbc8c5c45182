/*
 * Builds the "your bet" summary from the placed bets and the placement requests: pick rows, stake
 * and return rows, the betslip id and acca info. Every override reads only the first request that
 * the map's values iterator yields, and that request's response decides which branch runs. A
 * missing response, or a status other than SUCCEEDED, gives failed pick rows under a failure
 * header and "0.00" amounts. On success, each returned selection becomes a pick, paired by
 * position with a bet from the bet list. System summary info is never produced here.
 */
package velnedex.corp.sportsbook.core.betting.data.bet_placement_summary;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;
import velnedex.corp.sportsbook.core.betting.Bet;
import velnedex.corp.sportsbook.core.betting.BetState;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class YourBetSummaryBuilder extends SummaryBuilder {

    /**
     * Returns an empty list when there are no requests. Otherwise it returns exactly one section:
     * a failed section (flag false) with a header, or a succeeded section (flag true) with no
     * header.
     */
    @Override
    List<BetPlacementSummaryData.SectionItemData> pickDataList(IClientContext clientContext, @Nonnull List<Bet> betList, @Nonnull Map<String, BetPlacementRequest> requests) {
        List<BetPlacementSummaryData.SectionItemData> data = new ArrayList<>();
        if (requests.isEmpty()) {
            return data;
        }
        List<BetPlacementSummaryData.PickData> pickDataList = new ArrayList<>();
        // Only the first request's response is read; the other requests in the map are ignored.
        BetPlacementRequest.Response response = requests.values().iterator().next().getResponse();
        if (response == null || response.getStatus() != BetPlacementRequest.Response.Status.SUCCEEDED) {
            for (Bet bet : betList) {
                pickDataList.add(generateFailedYourBetPickData(clientContext, bet));
            }
            // The header title is the count of failed picks, so three bets give the title "3".
            String title = String.valueOf(pickDataList.size());
            BetPlacementSummaryData.Header header = new BetPlacementSummaryData.Header(StringIds.SUMMARY_SINGLE_SECTION_HEADER_FAIL_ONE_BET, title);
            data.add(new BetPlacementSummaryData.SectionItemData(false, header, pickDataList));
            return data;
        }
        // Selection i is paired with bet i, so betList needs at least as many entries as the
        // response has selections. With fewer, get throws IndexOutOfBoundsException.
        int betIndex = 0;
        for (BetPlacementRequest.SelectionInfo selectionInfo : response.getSelections()) {
            pickDataList.add(generatePickData(clientContext, selectionInfo, betList.get(betIndex)));
            betIndex++;
        }
        data.add(new BetPlacementSummaryData.SectionItemData(true, null, pickDataList));
        return data;
    }

    /**
     * Fills a success pick from the bet and the response's selection info. betId is cleared and
     * odds are left empty. The event id and favourite state come from the selection rather than
     * the bet.
     */
    final BetPlacementSummaryData.PickData generatePickData(IClientContext clientContext, BetPlacementRequest.SelectionInfo selectionInfo, Bet bet) {
        UserDataManager userDataManager = clientContext.getUserDataManager();
        BetPlacementSummaryData.PickData pickData = new BetPlacementSummaryData.PickData(bet, clientContext);
        pickData.betId = null;
        pickData.selectionId = bet.getId();
        pickData.live = bet.state().inPlay();
        pickData.isRaceCast = bet.isRaceCast();
        pickData.odds = "";
        pickData.eventId = selectionInfo.eventId;
        pickData.favoriteActive = userDataManager.getFavourites().isFavouriteEvent(selectionInfo.eventId);
        pickData.selectionName = bet.getSelectionName();
        // Market name is hidden (null) for horse events unless the bet is a race cast; every other
        // bet shows its market name.
        pickData.marketName = !bet.isHorseEvent() || bet.isRaceCast() ? bet.marketName : null;
        pickData.eventName = bet.eventName;
        pickData.eachWay = selectionInfo.eachWay;
        Event event = bet.getEvent();
        // The bet must have an event, because findMarket is called on it without a null check.
        Market market = event.findMarket(bet.marketID);
        // Both each-way fields fall back to empty strings when the market or its each-way data is
        // absent, so the view never receives null for them.
        if (null == market || null == market.getEachWay()) {
            pickData.ewOdds = "";
            pickData.ewPlace = "";
        } else {
            pickData.ewOdds = market.getEachWay().odds;
            pickData.ewPlace = market.getEachWay().place;
        }
        // Outright/special status and the scoreboard are set only when the event storage knows the
        // selection's event. Otherwise they keep whatever the PickData constructor set.
        Event selectionEvent = clientContext.getEventsStorage().getEvent(selectionInfo.eventId);
        if (selectionEvent != null) {
            pickData.isOutrightOrSpecial = selectionEvent.isOutright() || selectionEvent.isSpecials();
            pickData.scoreboard = selectionEvent.getSummaryScoreboard(clientContext, Scoreboard.ViewType.REGULAR);
        }
        return pickData;
    }

    /**
     * Builds a pick without a response, so the event id, scoreboard and in-play flag come from the
     * bet and its state. Each-way fields are not touched. The market-name rule matches
     * generatePickData, written in negated form.
     */
    final BetPlacementSummaryData.PickData generateFailedYourBetPickData(IClientContext clientContext, Bet bet) {
        BetState state = bet.state();
        BetPlacementSummaryData.PickData pickData = new BetPlacementSummaryData.PickData(bet, clientContext);
        pickData.selectionId = bet.getId();
        pickData.selectionName = bet.getSelectionName();
        pickData.marketName = bet.isHorseEvent() && !bet.isRaceCast() ? null : bet.marketName;
        pickData.eventName = bet.eventName;
        pickData.odds = "";
        pickData.scoreboard = state.scoreboard();
        pickData.eventId = bet.eventID;
        pickData.favoriteActive = clientContext.getUserDataManager().getFavourites().isFavouriteEvent(bet.eventID);
        pickData.live = state.inPlay();
        return pickData;
    }

    /**
     * The systemInfoList argument is not used. With no requests, all three strings stay "0.00" and
     * only the plain stake row is built.
     */
    @Override
    BetPlacementSummaryData.SummaryStakes stakes(@Nonnull Map<String, BetPlacementRequest> requests, List<BetPlacementSummaryData.SummarySystemInfo> systemInfoList) {
        String totalStake = "0.00";
        String stakeWithCurrency = "0.00";
        String toReturnWithCurrency = "0.00";
        Iterator<BetPlacementRequest> betPlacementRequestIterator = requests.values().iterator();
        BetPlacementSummaryData.SummaryTitleValueRow freeBet = null;
        if (betPlacementRequestIterator.hasNext()) {
            BetPlacementRequest betPlacementRequest = betPlacementRequestIterator.next();
            BetPlacementRequest.Response response = betPlacementRequest.getResponse();
            if (response == null || response.getStatus() != BetPlacementRequest.Response.Status.SUCCEEDED) {
                totalStake = "0.00";
                toReturnWithCurrency = "0.00";
            } else {
                totalStake = Formatter.formatNumber(response.getTotalStake().getStake());
                stakeWithCurrency = betPlacementRequest.getCurrencySymbol() + totalStake;
                toReturnWithCurrency = betPlacementRequest.hasStartingPriceOdds() ? "-" : betPlacementRequest.getCurrencySymbol() + Formatter.formatNumber(response.getPossibleWinnings());
            }
            // This runs on failure too, in which case the free-bet row shows "0.00" with no
            // currency symbol.
            if (betPlacementRequest.freeBet != null) {
                freeBet = new BetPlacementSummaryData.SummaryTitleValueRow(StringIds.STAKE_FREE_BET, stakeWithCurrency);
            }

        }
        // Exactly one of the free-bet row and the stake row is non-null, so the summary shows one
        // stake line.
        BetPlacementSummaryData.SummaryTitleValueRow stake = freeBet == null ? new BetPlacementSummaryData.SummaryTitleValueRow(StringIds.STAKE, stakeWithCurrency) : null;
        BetPlacementSummaryData.SummaryTitleValueRow toReturn = new BetPlacementSummaryData.SummaryTitleValueRow(StringIds.TO_RETURN, toReturnWithCurrency);
        return new BetPlacementSummaryData.SummaryStakes(totalStake, freeBet, stake, toReturn);
    }

    /**
     * Requires a non-empty map, because next() on an empty iterator throws NoSuchElementException.
     * Gives "" unless the response succeeded and carries a betslip id.
     */
    @Override
    String betId(@Nonnull Map<String, BetPlacementRequest> requests) {
        BetPlacementRequest.Response response = requests.values().iterator().next().getResponse();
        return response != null && response.getStatus() == BetPlacementRequest.Response.Status.SUCCEEDED && response.getBetslipId() != null ? response.getBetslipId() : "";
    }

    @Override
    BetPlacementSummaryData.AccaSummaryInfo accaSummaryInfo(@Nonnull Map<String, BetPlacementRequest> requests) {
        if (requests.isEmpty()) {
            return null;
        }

        BetPlacementRequest request = requests.values().iterator().next();
        // A missing response gives null; only a succeeded one yields acca
        // info.
        if (request.getResponse() != null && request.getResponse().getStatus() == BetPlacementRequest.Response.Status.SUCCEEDED) {
            // Pairs the base builder's each-way flag for this request with the response's display
            // total odds.
            return new BetPlacementSummaryData.AccaSummaryInfo(eachWayEnabled(request), request.getResponse().getDisplayTotalOdds());
        }
        return null;
    }

    /**
     * Always null, so callers must handle a null list for this builder.
     */
    @Override
    List<BetPlacementSummaryData.SummarySystemInfo> systemSummaryInfoList(@Nonnull Map<String, BetPlacementRequest> requests) {
        return null;
    }
}
