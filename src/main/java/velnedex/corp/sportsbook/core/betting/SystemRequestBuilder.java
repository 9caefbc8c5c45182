/*
 * Turns the betslip's system bet types into placement requests, collected in a map keyed by each
 * request's ref. For each type with a stake above the invalid marker, it builds one of four
 * shapes: a single request per wager, one accumulator over all picks, requests for only the
 * largest combination size, or one full-system request over the picks allowed in systems. Every
 * request uses mode SYSTEM, the caller's event name, currency and odds type, and that type's
 * each-way flag.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.data.user.UserCurrency;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

public class SystemRequestBuilder implements RequestBuilder {

    @Nonnull
    @Override
    public Map<String, BetPlacementRequest> build(IBetslipModel iBetslipModel, String initialEventName, UserCurrency currency, Formatter.OddsType oddsType) {
        final List<Bet> picks = iBetslipModel.picked();
        // LinkedHashMap keeps requests in the order the system types are iterated; a request whose
        // ref repeats an earlier one replaces it.
        final Map<String, BetPlacementRequest> placedBets = new LinkedHashMap<>();
        // Computed once over all picks; each request ANDs it with a check on its own picks, so a
        // request is flagged only when both report starting-price odds.
        boolean hasStartingPriceOdds = iBetslipModel.hasStartingPriceOdds(picks);

        for (Map.Entry<BetType, BetType.Data> entry : iBetslipModel.systemTypes().entrySet()) {
            final BetType.Data betData = entry.getValue();
            final Stake stake = betData.stake;
            BetType betType;

            // Types whose stake is not above Constants.INVALID_STAKE produce no request, and an
            // empty systemTypes map gives an empty result.
            if (stake.getStake().compareTo(Constants.INVALID_STAKE) > 0) {
                BetPlacementRequest iBets;
                betType = entry.getKey();
                // Looked up per type, so each-way can differ between types but applies to every
                // request built for one type.
                final boolean systemEwChecked = iBetslipModel.getSystemEWChecked(betType);
                switch (betType) {
                    case SINGLE:
                        // Each wager yields one single request, taken from the first bet of its
                        // first combination; a wager with no combination or an empty set makes
                        // next() throw NoSuchElementException.
                        for (BetType.Data wagerEntry : betData.wagers) {
                            final Set<Bet> betSet = wagerEntry.combinations.iterator().next();
                            final Bet bet = betSet.iterator().next();
                            final Selection selection = bet.getSelection();
                            final List<Bet> singleBets = Collections.singletonList(bet);
                            // Every single of this type reuses the type's stake, while odds and
                            // winnings come from the individual wager.
                            final Stake systemStake = betData.stake;
                            // Display odds are the selection's own odds formatted in the caller's
                            // odds type.
                            iBets = new BetPlacementRequest.Builder(
                                    BetPlacementMode.SYSTEM, BetType.SINGLE, initialEventName, currency, oddsType)
                                    .setPicks(singleBets)
                                    .setStake(systemStake)
                                    .setTotalOdds(wagerEntry.totalOdds)
                                    .setPossibleWinnings(wagerEntry.possibleWinnings)
                                    .setHasStartingPriceOdds(hasStartingPriceOdds && selection.isStartingPriceOdds())
                                    .setEachWay(systemEwChecked)
                                    .setEachWayTotalOdds(wagerEntry.ewTotalOdds)
                                    .setEachWayPossibleWinnings(wagerEntry.ewPossibleWinnings)
                                    .setDisplayTotalOdds(selection.getOdds().format(oddsType))
                                    .build(iBetslipModel.getContext());
                            placedBets.put(iBets.ref, iBets);
                        }
                        break;
                    case ACCA:
                        // The accumulator covers every picked bet and takes odds and winnings from
                        // the type data rather than from its wagers.
                        iBets = new BetPlacementRequest.Builder(
                                BetPlacementMode.SYSTEM, BetType.ACCA, initialEventName, currency, oddsType)
                                .setPicks(picks)
                                .setStake(betData.stake)
                                .setTotalOdds(betData.totalOdds)
                                .setPossibleWinnings(betData.possibleWinnings)
                                .setHasStartingPriceOdds(hasStartingPriceOdds)
                                .setEachWay(systemEwChecked)
                                .setEachWayTotalOdds(betData.ewTotalOdds)
                                .setEachWayPossibleWinnings(betData.ewPossibleWinnings)
                                .build(iBetslipModel.getContext());
                        placedBets.put(iBets.ref, iBets);
                        break;
                    default:
                        // Only combinations of the last combination size are placed
                        if ((betType.mCombinations.length > 1)) { // Combo selected
                            for (BetType.Data wagerEntry : betData.wagers) {
                                // The last entry of mCombinations sets the target size; e.g. if it
                                // holds 3 bets, a 2-bet wager combination is passed over and only
                                // 3-bet sets become requests.
                                final int comboBetsSize = betType.mCombinations[betType.mCombinations.length - 1].size();
                                for (Set<Bet> betSet : wagerEntry.combinations) {
                                    if (betSet.size() == comboBetsSize) {
                                        final BetPlacementRequest.Builder builder = new BetPlacementRequest.Builder(
                                                BetPlacementMode.SYSTEM, betType, initialEventName, currency, oddsType);
                                        // Each qualifying set is copied into a list and becomes
                                        // its own request with the type's stake and the wager's
                                        // bet count, odds and winnings.
                                        iBets = builder.setPicks(new ArrayList<Bet>(betSet))
                                                .setStake(stake)
                                                .setNumberOfBets(wagerEntry.getNumberOfBets())
                                                .setTotalOdds(wagerEntry.totalOdds)
                                                .setPossibleWinnings(wagerEntry.possibleWinnings)
                                                .setHasStartingPriceOdds(hasStartingPriceOdds && iBetslipModel.hasStartingPriceOdds(betSet))
                                                .setEachWay(systemEwChecked)
                                                .setEachWayTotalOdds(wagerEntry.ewTotalOdds)
                                                .setEachWayPossibleWinnings(wagerEntry.ewPossibleWinnings)
                                                .build(iBetslipModel.getContext());
                                        placedBets.put(iBets.ref, iBets);
                                    }
                                }
                            }
                            // system full selected
                        } else {
                            final List<Bet> allowedSystemPicks = new ArrayList<>(picks);
                            // Filters a copy, so the model's list is untouched; e.g. 5 picks with
                            // one not system-allowed leave 4 in the request.
                            CollectionUtils.removeIfFound(allowedSystemPicks, bet -> !(bet.state().isSystemAllowed));

                            // A full system is placed as one request whose bet count and odds come
                            // from the type data.
                            iBets = new BetPlacementRequest.Builder(
                                    BetPlacementMode.SYSTEM, betType, initialEventName, currency, oddsType)
                                    .setPicks(allowedSystemPicks)
                                    .setStake(betData.stake)
                                    .setNumberOfBets(betData.getNumberOfBets())
                                    .setTotalOdds(betData.totalOdds)
                                    .setPossibleWinnings(betData.possibleWinnings)
                                    .setHasStartingPriceOdds(hasStartingPriceOdds && iBetslipModel.hasStartingPriceOdds(allowedSystemPicks))
                                    .setEachWay(systemEwChecked)
                                    .setEachWayTotalOdds(betData.ewTotalOdds)
                                    .setEachWayPossibleWinnings(betData.ewPossibleWinnings)
                                    .build(iBetslipModel.getContext());
                            placedBets.put(iBets.ref, iBets);
                        }
                }
            }
        }
        return placedBets;
    }
}
