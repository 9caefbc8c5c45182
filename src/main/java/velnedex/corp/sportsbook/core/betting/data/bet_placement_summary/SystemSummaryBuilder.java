/*
 * Fills SummaryBuilder's hooks for a betslip whose requests mix singles, accumulators and system
 * types, each classified by getBetType. pickDataList merges the rows of succeeded selections into
 * one success section and reports failed placements only as per-type counts. systemSummaryInfoList
 * emits one row per succeeded non-single placement and folds all succeeded singles into one row,
 * inserted where the first succeeded single stood. stakes totals the succeeded requests and picks
 * its returns title from the rows systemSummaryInfoList produced. There is no acca summary or bet
 * id, so those hooks return null.
 */
package velnedex.corp.sportsbook.core.betting.data.bet_placement_summary;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.betting.Bet;
import velnedex.corp.sportsbook.core.betting.BetType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Builds summary data for system bets.
 */
public class SystemSummaryBuilder extends SummaryBuilder {

    @Override
    List<BetPlacementSummaryData.SectionItemData> pickDataList(IClientContext context, @Nonnull List<Bet> bets, @Nonnull Map<String, BetPlacementRequest> betPlacementRequests) {
        List<BetPlacementSummaryData.SectionItemData> sectionItemDataList = new ArrayList<>();
        // Placement counts per bet type; LinkedHashMap keeps the order in which types first
        // appear.
        Map<BetType, Integer> succeededBetsData = new LinkedHashMap<>();
        Map<BetType, Integer> failedBetsData = new LinkedHashMap<>();
        // Keyed by selection id, so a later row for the same selection replaces an earlier one.
        Map<String, BetPlacementSummaryData.PickData> singlePickDataList = new LinkedHashMap<>();
        Map<String, BetPlacementSummaryData.PickData> multiPickDataList = new LinkedHashMap<>();
        int failedBetPlacements = 0;
        int succeededBetPlacements = 0;
        // Pairs the nth single request with the nth bet; it also advances on failed singles so
        // later singles stay aligned with their bets.
        int singleBetIndex = 0;
        for (BetPlacementRequest betPlacementRequest : betPlacementRequests.values()) {
            BetType betType = getBetType(betPlacementRequest);
            BetPlacementRequest.Response response = betPlacementRequest.getResponse();
            // Only SUCCEEDED counts as success; a null response or any other status goes to the
            // failed branch.
            if (response != null && response.getStatus() == BetPlacementRequest.Response.Status.SUCCEEDED) {
                succeededBetPlacements++;
                if (betType == BetType.SINGLE) {
                    // The index is clamped to the last bet, so with two bets a third single reuses
                    // bets[1] rather than reading past the list.
                    Bet singleBet = bets.get(Math.min(singleBetIndex, bets.size() - 1));
                    BetPlacementSummaryData.PickData pickData = generatePickData(context, response.getSelections().get(0), singleBet, null);
                    singlePickDataList.put(pickData.selectionId, pickData);
                    singleBetIndex++;
                } else {
                    for (BetPlacementRequest.SelectionInfo selInfo : response.getSelections()) {
                        String selectionId = selInfo.selectionId;
                        Bet eachWayBet = null;
                        // The loop does not break, so the last bet whose selection matches is
                        // used; selections with no matching bet get no row.
                        for (Bet aBet : bets) {
                            if (selectionId.equals(aBet.getSelection().getId())) {
                                eachWayBet = aBet;
                            }
                        }
                        if (eachWayBet != null) {
                            BetPlacementSummaryData.PickData pickData = generatePickData(context, selInfo, eachWayBet, null);
                            // An each-way row already stored for this selection is kept over the
                            // new one, so each-way rows are never overwritten.
                            if (multiPickDataList.containsKey(selectionId) && multiPickDataList.get(selectionId).eachWay) {
                                pickData = multiPickDataList.get(selectionId);
                            }
                            multiPickDataList.put(selectionId, pickData);
                        }
                    }
                }

                //Collect success data
                Integer count = succeededBetsData.get(betType);
                if (count == null) {
                    count = 0;
                }
                //Count placements per bet type.
                succeededBetsData.put(betType, count + 1);
            } else {
                //Collect failed data
                failedBetPlacements++;
                if (betType == BetType.SINGLE) {
                    singleBetIndex++;
                }

                Integer count = failedBetsData.get(betType);
                if (count == null) {
                    count = 0;
                }
                //Count placements per bet type.
                failedBetsData.put(betType, count + 1);
            }
        }

        // Multi-selection rows are the default. If there are more single rows than multi rows,
        // only the singles are shown; otherwise each multi row is swapped for the single row of
        // the same selection when that single is each-way, and singles with no matching multi row
        // are dropped. Example: 2 singles against 3 multi rows keeps the 3 multi rows.
        List<BetPlacementSummaryData.PickData> pickDataList = new ArrayList<>(multiPickDataList.values());
        if (!singlePickDataList.isEmpty()) {
            if (singlePickDataList.size() > multiPickDataList.size()) {
                pickDataList = new ArrayList<>(singlePickDataList.values());
            } else {
                for (int i = 0; i < pickDataList.size(); i++) {
                    BetPlacementSummaryData.PickData pickData = pickDataList.get(i);
                    BetPlacementSummaryData.PickData singlePickData = singlePickDataList.get(pickData.selectionId);
                    if (singlePickData != null && singlePickData.eachWay) {
                        pickDataList.set(i, singlePickData);
                    }
                }
            }
        }

        if (!pickDataList.isEmpty()) {
            BetPlacementSummaryData.Header header = null;
            // The success section gets a header only when something failed; the one-or-many choice
            // follows the succeeded count, but the quantity shown is the number of bets.
            if (failedBetPlacements > 0) {
                String quantity = String.valueOf(bets.size());
                header = new BetPlacementSummaryData.Header(succeededBetPlacements > 1 ? StringIds.SUMMARY_SECTION_HEADER_SUCCESS_MANY_BET : StringIds.SUMMARY_SECTION_HEADER_SUCCESS_ONE_BET, quantity);
            }
            sectionItemDataList.add(new BetPlacementSummaryData.SectionItemData(true, header, pickDataList, succeededBetsData));
        }

        if (failedBetPlacements > 0) {
            String quantity = String.valueOf(bets.size());
            BetPlacementSummaryData.Header header = new BetPlacementSummaryData.Header(failedBetPlacements > 1 ? StringIds.SUMMARY_SYSTEM_SECTION_HEADER_FAIL_MANY_BET : StringIds.SUMMARY_SYSTEM_SECTION_HEADER_FAIL_ONE_BET, quantity);
            // The failed section carries no picks, only the per-type failure counts.
            sectionItemDataList.add(new BetPlacementSummaryData.SectionItemData(false, header, null, failedBetsData));
        }
        return sectionItemDataList;
    }

    @Override
    BetPlacementSummaryData.SummaryStakes stakes(@Nonnull Map<String, BetPlacementRequest> betPlacementRequests, List<BetPlacementSummaryData.SummarySystemInfo> systemInfo) {
        // Totals cover SUCCEEDED requests only.
        BigDecimal totalStake = BigDecimal.ZERO;
        BigDecimal possibleWinnings = BigDecimal.ZERO;
        StringIds possibleWinningsTitle;
        BigDecimal avStake = null;
        BigDecimal avStakeRound = null;
        String currencySymbol = null;
        boolean isSP = false;
        for (BetPlacementRequest betPlacementRequest : betPlacementRequests.values()) {
            BetPlacementRequest.Response response = betPlacementRequest.getResponse();
            if (response != null && response.getStatus() == BetPlacementRequest.Response.Status.SUCCEEDED) {
                // Once any succeeded request has starting-price odds, the flag stays true and the
                // returns value becomes "-".
                if (!isSP) {
                    isSP = betPlacementRequest.hasStartingPriceOdds();
                }

                // Currency comes from the first succeeded request; if none succeeded it stays
                // null, but then the total is zero and no currency-prefixed row is built.
                if (currencySymbol == null) {
                    currencySymbol = betPlacementRequest.getCurrencySymbol();
                }
                //Total stake of the placement
                BigDecimal total = response.getTotalStake().getStake();
                //Stake per bet
                BigDecimal stakeValue = response.getStake().getStake();
                //Sum
                totalStake = totalStake.add(total);
                //Sum
                possibleWinnings = possibleWinnings.add(response.getPossibleWinnings());
                // Holds the common per-bet stake until two succeeded requests differ, then drops
                // to zero. BigDecimal.equals also compares scale, so 2.0 and 2.00 count as
                // different. Example: 2.00, 2.00 keeps 2.00; 2.00, 3.00 gives zero.
                if (avStakeRound != null && !avStakeRound.equals(stakeValue)) {
                    avStakeRound = BigDecimal.ZERO;
                } else {
                    avStakeRound = stakeValue;
                }
            }
        }

        BetPlacementSummaryData.SummaryTitleValueRow avStakeRow = null;
        BetPlacementSummaryData.SummaryTitleValueRow totalStakeRow = null;
        // Stake rows exist only for a positive total. The unit-stake row also needs every
        // succeeded request to share one bet type, a non-zero common stake and a total above it.
        // Example: three singles at 2.00 show unit 2.00 under total 6.00, while one single at 2.00
        // shows no unit row.
        if (totalStake.compareTo(BigDecimal.ZERO) > 0) {
            String totalStakeValue = currencySymbol + Formatter.formatNumber(totalStake);
            totalStakeRow = new BetPlacementSummaryData.SummaryTitleValueRow(StringIds.TOTAL_STAKE, totalStakeValue);
            if (!requestHasDifferentTypes(betPlacementRequests)) {
                if (avStakeRound != null && !avStakeRound.equals(BigDecimal.ZERO) && totalStake.compareTo(avStakeRound) > 0) {
                    avStake = avStakeRound;
                    avStakeRow = new BetPlacementSummaryData.SummaryTitleValueRow(StringIds.UNIT_STAKE, currencySymbol + Formatter.formatNumber(avStake));
                }
            }
        }
        // EnumSet.of returns a mutable set; the title becomes MAX_RETURN if any system row uses
        // it, otherwise TO_RETURN.
        Set<StringIds> ids = EnumSet.of(StringIds.TO_RETURN);
        if (systemInfo != null) {
            for (BetPlacementSummaryData.SummarySystemInfo info : systemInfo) {
                ids.add(info.possibleWinningsTitleId);
            }
        }
        possibleWinningsTitle = ids.contains(StringIds.MAX_RETURN) ? StringIds.MAX_RETURN : StringIds.TO_RETURN;
        // The zero case is the literal "0.00" with no currency symbol.
        String possibleWinningsValueString = isSP ? "-" : possibleWinnings.compareTo(BigDecimal.ZERO) > 0 ? currencySymbol + Formatter.formatNumber(possibleWinnings) : "0.00";
        BetPlacementSummaryData.SummaryTitleValueRow possibleWinningsRow = new BetPlacementSummaryData.SummaryTitleValueRow(possibleWinningsTitle, possibleWinningsValueString);
        // The first argument is the total formatted without a currency symbol.
        return new BetPlacementSummaryData.SummaryStakes(Formatter.formatNumber(totalStake), avStakeRow, totalStakeRow, possibleWinningsRow);
    }

    @Override
    List<BetPlacementSummaryData.SummarySystemInfo> systemSummaryInfoList(@Nonnull Map<String, BetPlacementRequest> betPlacementRequests) {
        List<BetPlacementSummaryData.SummarySystemInfo> systemInfoList = new ArrayList<>();
        BigDecimal totalStake = BigDecimal.ZERO;
        BigDecimal possibleWinnings = BigDecimal.ZERO;
        List<String> betIds = new ArrayList<>();
        BigDecimal unitStake = null;
        int singleCount = 0;
        boolean eachWay = false;
        boolean isStartPrice = false;
        String accaValue;
        String stakeValue;
        String avStakeValue;
        String possibleWinningsValue;
        String currencySymbol = null;
        int singleIndex = -1;
        int curIndex = 0;
        for (BetPlacementRequest betPlacementRequest : betPlacementRequests.values()) {

            // Unlike stakes, starting-price odds and the currency symbol are read from every
            // request, failed ones included.
            if (!isStartPrice) {
                isStartPrice = betPlacementRequest.hasStartingPriceOdds();
            }

            if (currencySymbol == null) {
                currencySymbol = betPlacementRequest.getCurrencySymbol();
            }

            BetPlacementRequest.Response response = betPlacementRequest.getResponse();
            // Succeeded requests count the selections in the response; all others count the
            // requested bets.
            int selCount = (response != null && response.getStatus() == BetPlacementRequest.Response.Status.SUCCEEDED) ? response.getSelections().size() : betPlacementRequest.bets.size();
            boolean eachWayBet = eachWayEnabled(betPlacementRequest);
            BetType betType = getBetType(betPlacementRequest);
            // Counts singles whatever their outcome; the merged single row below also needs a
            // succeeded single.
            if (betType == BetType.SINGLE) {
                singleCount++;
            }

            if (response != null && response.getStatus() == BetPlacementRequest.Response.Status.SUCCEEDED) {
                //Total stake of the placement
                BigDecimal doublStake = response.getTotalStake().getStake();
                //Stake per bet
                BigDecimal stakeVal = response.getStake().getStake();

                // Succeeded singles add to one merged row. Their unit stake drops to zero once two
                // per-bet stakes differ, and the each-way flag comes from the first succeeded
                // single only.
                if (betType == BetType.SINGLE) {
                    totalStake = totalStake.add(doublStake);
                    if (unitStake != null && !unitStake.equals(stakeVal)) {
                        stakeVal = BigDecimal.ZERO;
                    }
                    unitStake = stakeVal;
                    possibleWinnings = possibleWinnings.add(response.getPossibleWinnings());
                    betIds.add(response.getBetslipId());
                    if (singleIndex < 0) {
                        singleIndex = curIndex;
                        eachWay = eachWayBet;
                    }
                } else {
                    // Each succeeded non-single gets its own row. The average stake is shown only
                    // when the total exceeds the per-bet stake, e.g. total 10.00 over bets of 1.00
                    // shows 1.00, while equal values show none.
                    stakeValue = currencySymbol + Formatter.formatNumber(doublStake);
                    avStakeValue = doublStake.compareTo(stakeVal) > 0 ? currencySymbol + Formatter.formatNumber(stakeVal) : null;
                    possibleWinningsValue = isStartPrice ? "-" : currencySymbol +
                            Formatter.formatPossibleWinnings(response.getPossibleWinnings());
                    accaValue = betType == BetType.ACCA ? accaTypeValue(selCount, response.getDisplayTotalOdds()) : null;
                    StringIds titleId = stakeTitleID(false);
                    StringIds titlePossibleWinId = wonTitleID(betType, selCount);
                    // With each-way on, the reported number of bets is halved, e.g. 20 becomes 10.
                    int numberOfBets = eachWayEnabled(betPlacementRequest) ? betPlacementRequest.numberOfBets() / 2 : betPlacementRequest.numberOfBets();
                    List<String> betIdList = new ArrayList<>();
                    betIdList.add(response.getBetslipId());
                    systemInfoList.add(new BetPlacementSummaryData.SummarySystemInfo(betType, accaValue, titleId, titlePossibleWinId, stakeValue, avStakeValue, possibleWinningsValue, numberOfBets, selCount, eachWayBet, betIdList));
                }
                // Counts succeeded requests only. Every succeeded request before the first single
                // is a non-single with its own row, so singleIndex never exceeds the list size at
                // insertion.
                curIndex += 1;
            }
        }

        // Entered only when some single succeeded. With singles alone the merged row gets no stake
        // or winnings values. Mixed with other types it carries totals: singles at 2.00 and 2.00
        // give stake 4.00 and unit 2.00.
        if (singleCount > 0 && singleIndex >= 0) {
            if (systemInfoList.isEmpty()) {
                systemInfoList.add(singleIndex, new BetPlacementSummaryData.SummarySystemInfo(BetType.SINGLE, null, StringIds.MAX_RETURN, null, null, null,
                                betIds.size(), 1, eachWay, betIds)
                );
            } else {
                stakeValue = currencySymbol + Formatter.formatNumber(totalStake);
                avStakeValue = unitStake != null && !unitStake.equals(BigDecimal.ZERO) && totalStake.compareTo(unitStake) > 0 ? currencySymbol + Formatter.formatNumber(unitStake) : null;
                possibleWinningsValue = isStartPrice ? "-" : currencySymbol + Formatter.formatPossibleWinnings(possibleWinnings);
                StringIds titleId = stakeTitleID(false);
                systemInfoList.add(singleIndex,
                        new BetPlacementSummaryData.SummarySystemInfo(BetType.SINGLE, titleId, StringIds.MAX_RETURN, stakeValue, avStakeValue,
                                possibleWinningsValue, betIds.size(), 1, eachWay, betIds)
                );
            }
        } else if (systemInfoList.size() == 1) {
            BetPlacementSummaryData.SummarySystemInfo singleSummarySystemInfo = systemInfoList.get(0);
            systemInfoList.clear();
            systemInfoList.add(new BetPlacementSummaryData.SummarySystemInfo(singleSummarySystemInfo.systemTypeId,
                    singleSummarySystemInfo.accaTypeValue,
                    null,
                    singleSummarySystemInfo.possibleWinningsTitleId,
                    null,
                    null,
                    null,
                    singleSummarySystemInfo.numberOfBets,
                    singleSummarySystemInfo.picksCount,
                    singleSummarySystemInfo.eachWay,
                    singleSummarySystemInfo.betIds));
        }
        return systemInfoList;
    }

    /**
     * ACCA rows, and THREE_FOLDS rows with exactly 3 picks, are titled TO_RETURN; every other
     * case, including THREE_FOLDS with any other pick count, gets MAX_RETURN.
     */
    private StringIds wonTitleID(@Nonnull BetType betType, int picksCount) {
        StringIds titleWinId;
        switch (betType) {
            case ACCA:
                titleWinId = StringIds.TO_RETURN;
                break;
            case THREE_FOLDS:
                if (picksCount == 3) {
                    titleWinId = StringIds.TO_RETURN;
                } else {
                    titleWinId = StringIds.MAX_RETURN;
                }
                break;
            default:
                titleWinId = StringIds.MAX_RETURN;
        }
        return titleWinId;
    }

    /**
     * Every call in this class passes false, so STAKE is what these rows get.
     */
    private StringIds stakeTitleID(boolean isFeeBet) {
        return isFeeBet ? StringIds.STAKE_FREE_BET : StringIds.STAKE;
    }

    /**
     * A request with no system type is ACCA when its type is "combo", ignoring case, and SINGLE
     * otherwise; a named system type is resolved by BetType.typeByName.
     */
    private static BetType getBetType(BetPlacementRequest betPlacementRequest) {
        return betPlacementRequest.systemType == null ? "combo".equalsIgnoreCase(betPlacementRequest.type) ? BetType.ACCA : BetType.SINGLE : BetType.typeByName(betPlacementRequest.systemType);
    }

    /**
     * Compares each succeeded request's bet type with the first one found; failed requests are
     * ignored, and none or one succeeded request gives false.
     */
    private boolean requestHasDifferentTypes(@Nonnull Map<String, BetPlacementRequest> betPlacementRequests) {
        BetType type1 = null;
        for (BetPlacementRequest betPlacementRequest : betPlacementRequests.values()) {
            BetPlacementRequest.Response response = betPlacementRequest.getResponse();
            if (response != null && response.getStatus() == BetPlacementRequest.Response.Status.SUCCEEDED) {
                BetType type1Local = getBetType(betPlacementRequest);
                if (type1 == null) {
                    type1 = type1Local;
                }

                if (type1 != type1Local) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * System betslips have no acca summary, so SummaryInfo receives null here.
     */
    @Override
    BetPlacementSummaryData.AccaSummaryInfo accaSummaryInfo(@Nonnull Map<String, BetPlacementRequest> betPlacementRequests) {
        return null;
    }

    /**
     * No single bet id is reported, since bet ids travel in each system row's id list instead.
     */
    @Override
    String betId(@Nonnull Map<String, BetPlacementRequest> betPlacementRequests) {
        return null;
    }
}
