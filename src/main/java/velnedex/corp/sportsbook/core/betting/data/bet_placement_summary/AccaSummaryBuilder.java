/*
 * Builds the post-placement summary for an accumulator, reading only the first request in the map.
 * Each method checks whether that request's response is present and SUCCEEDED: on success it
 * yields per-selection pick data, stake, return and boost rows, the betslip id and acca info;
 * otherwise every accepted pick is reported failed and the other values fall back to defaults.
 * System summary info does not apply and is null.
 */
package velnedex.corp.sportsbook.core.betting.data.bet_placement_summary;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.betting.Bet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class AccaSummaryBuilder extends SummaryBuilder {

    @Override
    List<BetPlacementSummaryData.SectionItemData> pickDataList(
            IClientContext context,
            @Nonnull List<Bet> acceptedPicks,
            @Nonnull Map<String, BetPlacementRequest> requests) {
        List<BetPlacementSummaryData.SectionItemData> data = new ArrayList<>();
        // An empty map gives an empty list and avoids calling next() on an empty iterator.
        if (requests.isEmpty()) {
            return data;
        }
        BetPlacementSummaryData.SectionItemData itemData;
        BetPlacementSummaryData.PickData pickData;
        BetPlacementSummaryData.Header header;
        List<BetPlacementSummaryData.PickData> list = new ArrayList<>();
        // Only the first request is read; any further entries are ignored.
        BetPlacementRequest placementRequest = requests.values().iterator().next();
        int index = 0;
        BetPlacementRequest.Response response = placementRequest.getResponse();
        // A missing response counts as failure: all accepted picks go under one failure header
        // whose argument is their count.
        if (response == null || response.getStatus() != BetPlacementRequest.Response.Status.SUCCEEDED) {
            for (Bet bet : acceptedPicks) {
                list.add(generateFailedPickData(context, bet));
            }
            header = new BetPlacementSummaryData.Header(
                    StringIds.SUMMARY_SINGLE_SECTION_HEADER_FAIL_ONE_BET, String.valueOf(list.size()));
            itemData = new BetPlacementSummaryData.SectionItemData(false, header, list);
            data.add(itemData);
        } else {
            // Selections are matched to accepted picks by position, so acceptedPicks needs at
            // least as many bets as there are selections, in the same order, or get() throws.
            for (BetPlacementRequest.SelectionInfo selectionInfo : response.getSelections()) {
                Bet bet = acceptedPicks.get(index++);
                pickData = generatePickData(context, selectionInfo, bet, null);
                list.add(pickData);
            }
            itemData = new BetPlacementSummaryData.SectionItemData(true, null, list);
            data.add(itemData);
        }
        return data;
    }

    @Override
    BetPlacementSummaryData.SummaryStakes stakes(
            @Nonnull Map<String, BetPlacementRequest> requestsMap, List<BetPlacementSummaryData.SummarySystemInfo> systemInfos) {
        BetPlacementSummaryData.SummaryTitleValueRow freeBetRows = null,
                unitStakeRow,
                stakeRow,
                toWinRow,
                boostRow,
                toReturnRow;

        // Defaults used when the map is empty or the response failed; the stake row then shows
        // "0.00" with no currency symbol.
        String totalStake = "0.00",
                freeBetStake = "0.00",
                unitStake = null,
                toReturn = "0.00",
                toWinValue = null,
                boostValue = null;
        if (requestsMap.values().iterator().hasNext()) {
            BetPlacementRequest placementRequest = requestsMap.values().iterator().next();
            BetPlacementRequest.Response response = placementRequest.getResponse();
            String currency = placementRequest.getCurrencySymbol();
            if (response != null && response.getStatus() == BetPlacementRequest.Response.Status.SUCCEEDED) {
                BigDecimal total = response.getTotalStake().getStake();
                BigDecimal unitStakeValue = response.getStake().getStake();
                totalStake = Formatter.formatNumber(total);
                freeBetStake = currency + totalStake;
                toReturn = placementRequest.hasStartingPriceOdds()
                        ? "-"
                        : (currency + Formatter.formatNumber(response.getPossibleWinnings()));
                // The unit stake row appears only when the total exceeds the unit stake; e.g.
                // total 10.00 over unit 2.50 shows it, equal values do not.
                if (total.compareTo(unitStakeValue) > 0) {
                    unitStake = currency + Formatter.formatNumber(unitStakeValue);
                }

                // Boost rows appear only when a combo bonus percentage is present; to-win is
                // winnings minus bonus, e.g. 55.00 minus 5.00 gives 50.00.
                if (response.getComboBonusPercentage() != null) {
                    BigDecimal comboBonusAmount = response.getComboBonusAmount();
                    boostValue = currency + Formatter.formatPossibleWinnings(comboBonusAmount);
                    toWinValue = currency + Formatter.formatPossibleWinnings(response.getPossibleWinnings().subtract(comboBonusAmount));
                }
            }
            // Depends on the request's freeBet, not on success, so a failed free bet still gets a
            // row holding the default "0.00".
            if (placementRequest.freeBet != null) {
                freeBetRows = new BetPlacementSummaryData.SummaryTitleValueRow(
                        StringIds.STAKE_FREE_BET, freeBetStake);
            }
        }
        if (toWinValue != null) {
            toWinRow = new BetPlacementSummaryData.SummaryTitleValueRow(
                    StringIds.MY_BETS_TO_WIN, toWinValue);
        } else {
            toWinRow = null;
        }
        boostRow = boostValue == null ? null : new BetPlacementSummaryData.SummaryTitleValueRow(
                StringIds.ACCA_BOOST, boostValue);
        // Exactly one of the free bet row and stake row is set, and both carry the same
        // freeBetStake value.
        stakeRow = freeBetRows == null ?
                new BetPlacementSummaryData.SummaryTitleValueRow(
                        StringIds.STAKE, freeBetStake) :
                null;

        // The label switches to the bonus-inclusive wording whenever a boost row exists.
        toReturnRow = new BetPlacementSummaryData.SummaryTitleValueRow(
                boostRow == null ? StringIds.TO_RETURN : StringIds.TO_RETURN_INCL_BONUS,
                toReturn);

        unitStakeRow = unitStake != null ? new BetPlacementSummaryData.SummaryTitleValueRow(
                StringIds.UNIT_STAKE, unitStake) : null;

        return new BetPlacementSummaryData.SummaryStakes(totalStake, freeBetRows,
                unitStakeRow, stakeRow, toWinRow, boostRow, toReturnRow);
    }

    @Override
    String betId(@Nonnull Map<String, BetPlacementRequest> requestsMap) {
        // Expects at least one request; an empty map makes next() throw NoSuchElementException.
        BetPlacementRequest placementRequest = requestsMap.values().iterator().next();
        BetPlacementRequest.Response response = placementRequest.getResponse();
        if (response != null && response.getStatus() == BetPlacementRequest.Response.Status.SUCCEEDED && response.getBetslipId() != null) {
            return response.getBetslipId();
        }
        // An empty string, not null, stands for no successful response or no betslip id.
        return "";
    }

    @Override
    BetPlacementSummaryData.AccaSummaryInfo accaSummaryInfo(@Nonnull Map<String, BetPlacementRequest> requestsMap) {
        if (requestsMap.isEmpty()) {
            return null;
        }
        BetPlacementRequest placementRequest = requestsMap.values().iterator().next();
        BetPlacementRequest.Response response = placementRequest.getResponse();
        if (response != null && response.getStatus() == BetPlacementRequest.Response.Status.SUCCEEDED) {
            boolean hasEachWay = eachWayEnabled(placementRequest);
            String accaType = accaTypeValue(response.getSelections().size(), response.getDisplayTotalOdds());
            BigDecimal comboBonusPercentage = response.getComboBonusPercentage();
            if (comboBonusPercentage != null) {
                // intValue drops the fraction, so a 12.5 percent bonus is reported as 12.
                int bonusPercentage = comboBonusPercentage.intValue();
                return new BetPlacementSummaryData.AccaSummaryInfo(hasEachWay, accaType, bonusPercentage);
            }
            return new BetPlacementSummaryData.AccaSummaryInfo(hasEachWay, accaType);
        }

        // Null both for a failed or missing response and, above, for an empty map.
        return null;
    }

    @Override
    List<BetPlacementSummaryData.SummarySystemInfo> systemSummaryInfoList(@Nonnull Map<String, BetPlacementRequest> selectionIdRequestData) {
        // Accumulators carry no system info, so this is always null.
        return null;
    }


}
