/*
 * Creates one SINGLE-mode placement request for each picked bet and returns them in pick order,
 * keyed by each request's ref. Stake, each-way values, display odds and free bet come from that
 * bet's own state.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.data.user.Bonus;
import velnedex.corp.sportsbook.core.data.user.UserCurrency;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class SingleRequestBuilder implements RequestBuilder {
    @Nonnull
    @Override
    public Map<String, BetPlacementRequest> build(IBetslipModel source, String brand, UserCurrency userCurrency, Formatter.OddsType oddsType) {
        Collection<Bet> in = source.picked();
        Map<String, BetPlacementRequest> out = new LinkedHashMap<>();
        for (Bet next : in) {
            // Each request carries a one-element pick list, so its settings never mix with those
            // of other picks.
            List<Bet> bets = Collections.singletonList(next);
            BetState state = next.state();
            // The display odds are the bet's current odds, formatted in the requested odds type.
            String displayTotalOdds = state.getOdds().current.format(oddsType);
            // The free bet is looked up by the state's free-bet id through the ClientContext
            // singleton, not through the source model's context.
            Bonus freeBet = ClientContext.getInstance().getBonusManager().freeBetFromId(state.getFreeBetId());

            BetPlacementRequest betReq = new BetPlacementRequest.Builder(BetPlacementMode.SINGLE, BetType.SINGLE, brand, userCurrency, oddsType)
                    .setPicks(bets)
                    .setHasStartingPriceOdds(next.getSelection().isStartingPriceOdds())
                    .setRaceCast( next.isRaceCast())
                    .setStake(state.stake())
                    .setEachWay(state.isEachWayChecked())
                    .setEachWayTotalOdds(state.getEwOdds().value)
                    .setEachWayPossibleWinnings(state.getEwPossibleWinnings())
                    .setFreeBet(freeBet)
                    .setDisplayTotalOdds(displayTotalOdds)
                    .build(source.getContext());
            // The LinkedHashMap keeps pick order. If two requests share a ref, the later one
            // replaces the earlier but keeps the first one's position.
            out.put(betReq.ref, betReq);
        }
        return out;
    }
}
