/*
 * Builds the single-bet parts of a placement summary from the placement requests and their
 * responses. pickDataList pairs each request with a bet by position and sorts the result into
 * success and failure PickData rows, each group with its own section. stakes adds up only the
 * succeeded responses to produce the paid, free-bet, unit-stake and to-return rows. betId returns
 * a betslip id only when exactly one request exists and it succeeded. accaSummaryInfo and
 * systemSummaryInfoList return null for this bet type.
 */
package velnedex.corp.sportsbook.core.betting.data.bet_placement_summary;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.betting.Bet;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class SingleSummaryBuilder extends SummaryBuilder {

    @Override
    List<BetPlacementSummaryData.SectionItemData> pickDataList(IClientContext clientContext,
                                                               @Nonnull List<Bet> bets,
                                                               @Nonnull Map<String, BetPlacementRequest> betPlacementRequests) {
        List<BetPlacementSummaryData.PickData> successPicks = new ArrayList<>();
        List<BetPlacementSummaryData.PickData> failPicks = new ArrayList<>();
        List<BetPlacementSummaryData.SectionItemData> list = new ArrayList<>();
        int index = 0;
        // With exactly one request, the success row's betId is cleared, because betId() returns
        // that same betslip id at summary level in this case.
        boolean isSingle = betPlacementRequests.size() == 1;

        for (BetPlacementRequest betPlacementRequest : betPlacementRequests.values()) {
            // Bets are matched to requests by the iteration order of the map values. The list must
            // follow that same order and hold at least as many bets as there are requests, or get
            // throws.
            final Bet bet = bets.get(index);
            // The response is used without a null check here, whereas stakes skips requests with a
            // null response.
            BetPlacementRequest.Response response = betPlacementRequest.getResponse();
            String currency = betPlacementRequest.getCurrencySymbol();
            if (response.getStatus() == BetPlacementRequest.Response.Status.SUCCEEDED) {
                // Only the first selection of the response is used. Its event and market ids are
                // overwritten from the bet before the row is generated.
                BetPlacementRequest.SelectionInfo si = response.getSelections().get(0);
                si.eventId = bet.eventID;
                si.marketId = bet.marketID;

                BetPlacementSummaryData.PickData successPick = generatePickData(clientContext, si, bet, response.getBetslipId());
                // The currency symbol is prefixed to the formatted total stake. For example, if
                // the symbol is € and the formatted number is 5.00, the stake reads €5.00.
                successPick.stake = currency.concat(Formatter.formatNumber(response.getTotalStake().getStake()));
                successPick.freeBet = betPlacementRequest.freeBet != null;
                // Race casts and starting-price selections have no fixed winnings, so they show
                // "-".
                if (successPick.isRaceCast || bet.getSelection().isStartingPriceOdds()) {
                    successPick.possibleWinnings = "-";
                } else {
                    successPick.possibleWinnings = currency.concat(Formatter.formatNumber(response.getPossibleWinnings()));
                }
                if (isSingle) {
                    successPick.betId = null;
                }
                successPicks.add(successPick);

            } else {
                BetPlacementSummaryData.PickData failPick = generateFailedPickData(clientContext, bet);

                // A failed pick takes its stake and free-bet flag from the bet's own state, not
                // from the response.
                failPick.freeBet = bet.state().stake().isFreeBet();
                failPick.stake = currency.concat(Formatter.formatNumber(bet.state().stake().getStake()));
                if (failPick.isRaceCast || bet.getSelection().isStartingPriceOdds()) {
                    failPick.possibleWinnings = "-";
                } else {
                    // Uses the request's precomputed winnings string as it is, without
                    // reformatting it.
                    failPick.possibleWinnings = currency.concat(betPlacementRequest.possibleWinnings);
                }
                List<BetPlacementRequest.Response.Error> errors = response.getErrors();
                // Shows the first error message, or the fixed fallback text when the error list is
                // null or empty.
                failPick.errorMessage = !CollectionUtils.nullOrEmpty(errors) ? errors.get(0).message : "BETPLACEMENT FAILED";
                failPicks.add(failPick);
            }
            index++;
        }
        if (!successPicks.isEmpty()) {
            // The success section gets a header only when there are also failures, so an
            // all-success result has a null header. Two or more successes choose the plural id.
            BetPlacementSummaryData.Header header = !failPicks.isEmpty()
                    ? new BetPlacementSummaryData.Header(successPicks.size() > 1 ?
                    StringIds.SUMMARY_SECTION_HEADER_SUCCESS_MANY_BET : StringIds.SUMMARY_SECTION_HEADER_SUCCESS_ONE_BET, null)
                    : null;
            list.add(new BetPlacementSummaryData.SectionItemData(true, header, successPicks));
        }

        if (!failPicks.isEmpty()) {
            // The failure section always has a header that carries the count as text. For example,
            // 3 failures give the plural id with "3".
            String picksCount = String.valueOf(failPicks.size());
            BetPlacementSummaryData.Header header = new BetPlacementSummaryData.Header(
                    failPicks.size() > 1 ? StringIds.SUMMARY_SINGLE_SECTION_HEADER_FAIL_MANY_BET :
                            StringIds.SUMMARY_SINGLE_SECTION_HEADER_FAIL_ONE_BET, picksCount);
            list.add(new BetPlacementSummaryData.SectionItemData(false, header, failPicks));
        }

        return list;
    }

    @Override
    BetPlacementSummaryData.SummaryStakes stakes(@Nonnull Map<String, BetPlacementRequest> betPlacementRequests,
                                                 List<BetPlacementSummaryData.SummarySystemInfo> systemsInfo) {
        // Sums only succeeded responses. Paid and free-bet stakes go into separate totals, and
        // stakePerLine tracks whether every line stake is the same.
        BigDecimal totalStakeBigDecimal = BigDecimal.ZERO;
        BigDecimal totalFreeBetBigDecimal = BigDecimal.ZERO;
        BigDecimal possibleWinningsBD = BigDecimal.ZERO;
        BigDecimal stakePerLine = null;
        String currencyCode = null;

        boolean isAllFreeBets = true;
        boolean shouldHideUnitStake = false;
        boolean hasRaceCast = false;
        for (BetPlacementRequest betPlacementRequest : betPlacementRequests.values()) {
            BetPlacementRequest.Response betPlacementRequestResponse = betPlacementRequest.getResponse();
            if (betPlacementRequestResponse != null && betPlacementRequestResponse.getStatus() == BetPlacementRequest.Response.Status.SUCCEEDED) {

                // Once any succeeded request has starting-price odds, the flag stays true. The
                // race-cast flag below works the same way.
                if (!shouldHideUnitStake) {
                    shouldHideUnitStake = betPlacementRequest.hasStartingPriceOdds();
                }

                // The currency comes from the first succeeded request. If none succeeded it stays
                // null, but then no row that uses it is built, except that a to-return value of
                // zero shows "0.00".
                if (currencyCode == null) {
                    currencyCode = betPlacementRequest.getCurrencySymbol();
                }
                if (!hasRaceCast) {
                    hasRaceCast = betPlacementRequest.getRaceCastId() != null;
                }
                possibleWinningsBD = possibleWinningsBD.add(betPlacementRequestResponse.getPossibleWinnings());
                BigDecimal totalStakeValueBD = betPlacementRequestResponse.getTotalStake().getStake();
                BigDecimal stakeLineValueBD = betPlacementRequestResponse.getStake().getStake();

                // Any paid request clears isAllFreeBets, so the paid-stake row is shown only when
                // there is at least one non-free bet.
                if (betPlacementRequest.freeBet != null) {
                    totalFreeBetBigDecimal = totalFreeBetBigDecimal.add(totalStakeValueBD);
                } else {
                    totalStakeBigDecimal = totalStakeBigDecimal.add(totalStakeValueBD);
                    isAllFreeBets = false;
                }

                // A mismatch sets stakePerLine to zero, and zero then sticks. For example, line
                // stakes 2 and 2 give 2, while 2 and 3 give 0. BigDecimal.equals also compares
                // scale, so 2.0 and 2.00 count as different.
                if (stakePerLine != null && !stakePerLine.equals(stakeLineValueBD)) {
                    stakePerLine = BigDecimal.ZERO;
                } else {
                    stakePerLine = stakeLineValueBD;
                }
            }
        }

        BetPlacementSummaryData.SummaryTitleValueRow stakePerLineSTV = null;
        BetPlacementSummaryData.SummaryTitleValueRow totalStakeSTV = null;

        if (totalStakeBigDecimal.compareTo(BigDecimal.ZERO) > 0 && !isAllFreeBets) {
            final String stakeValue = currencyCode + Formatter.formatNumber(totalStakeBigDecimal);
            final StringIds title;
            // The title depends on the number of requests, failed ones included, not just the
            // succeeded ones.
            if (betPlacementRequests.size() > 1) {
                title = StringIds.TOTAL_STAKE;
            } else {
                title = StringIds.STAKE;
            }

            totalStakeSTV = new BetPlacementSummaryData.SummaryTitleValueRow(title, stakeValue);

            // The unit-stake row appears only when there is a common non-zero line stake below the
            // paid total. For example, two bets of 2 give a total of 4, so a unit of 2 is shown. A
            // single bet of 2 gives a total of 2, so no row appears.
            if (stakePerLine != null
                    && !stakePerLine.equals(BigDecimal.ZERO)
                    && totalStakeBigDecimal.compareTo(stakePerLine) > 0) {
                String unitStakeValue = currencyCode + Formatter.formatNumber(stakePerLine);
                stakePerLineSTV = new BetPlacementSummaryData.SummaryTitleValueRow(StringIds.UNIT_STAKE, unitStakeValue);
            }

        }

        BetPlacementSummaryData.SummaryTitleValueRow freeBetSTV = null;

        if (totalFreeBetBigDecimal.compareTo(BigDecimal.ZERO) > 0) {
            final String freeBetValue = currencyCode + Formatter.formatNumber(totalFreeBetBigDecimal);
            StringIds title;

            if (betPlacementRequests.size() > 1) {
                title = StringIds.TOTAL_STAKE_FREE_BET;
            } else {
                title = StringIds.STAKE_FREE_BET;
            }

            freeBetSTV = new BetPlacementSummaryData.SummaryTitleValueRow(title, freeBetValue);
        }

        String possibleWinningsValue = "-";

        // Any race cast or starting-price bet makes the to-return value "-". A zero total shows
        // "0.00" without a currency.
        if (!hasRaceCast && !shouldHideUnitStake) {
            possibleWinningsValue = possibleWinningsBD.compareTo(BigDecimal.ZERO) > 0
                    ? currencyCode + Formatter.formatNumber(possibleWinningsBD) : "0.00";
        }

        BetPlacementSummaryData.SummaryTitleValueRow possibleWinningsSTV =
                new BetPlacementSummaryData.SummaryTitleValueRow(StringIds.TO_RETURN, possibleWinningsValue);

        // stakeValue is the formatted paid total only, with free bets left out. The rows are
        // passed as unit stake, free bet, total and to-return, and any null rows are dropped.
        return new BetPlacementSummaryData.SummaryStakes(Formatter.formatNumber(totalStakeBigDecimal),
                stakePerLineSTV, freeBetSTV, totalStakeSTV, possibleWinningsSTV);
    }

    @Override
    String betId(@Nonnull Map<String, BetPlacementRequest> betPlacementRequests) {
        // Returns a betslip id only when there is exactly one request and it succeeded. The
        // response is not null-checked.
        if (betPlacementRequests.size() == 1) {
            BetPlacementRequest.Response response = betPlacementRequests.values().iterator().next().getResponse();
            if (response.getStatus() == BetPlacementRequest.Response.Status.SUCCEEDED) {
                return response.getBetslipId();
            }
        }
        return null;
    }

    @Override
    BetPlacementSummaryData.AccaSummaryInfo accaSummaryInfo(@Nonnull Map<String, BetPlacementRequest> betPlacementRequests) {
        // Singles have no accumulator summary.
        return null;
    }

    @Override
    List<BetPlacementSummaryData.SummarySystemInfo> systemSummaryInfoList(@Nonnull Map<String, BetPlacementRequest> betPlacementRequests) {
        // Singles have no system bet rows.
        return null;
    }
}
