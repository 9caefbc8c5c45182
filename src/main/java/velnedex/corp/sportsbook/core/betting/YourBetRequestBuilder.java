/*
 * Builds one YOUR_BET placement request from the bet builder's bets, stake and display odds,
 * returned as a one-entry map keyed by the request's ref.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.data.user.UserCurrency;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.annotation.Nonnull;

public class YourBetRequestBuilder implements RequestBuilder {

    @Nonnull
    @Override
    public Map<String, BetPlacementRequest> build(
            IBetslipModel betslipModel, String initialEventName, UserCurrency currency, Formatter.OddsType oddsType) {
        // Picks come from the context's bet builder model, not from the betslip's picked list.
        IBetBuilderModel betBuilderModel = betslipModel.getContext().getBetBuilder();
        Collection<Bet> picks = betBuilderModel.allBets();
        BetPlacementRequest yourBetPlacementRequest = new BetPlacementRequest.Builder(
                BetPlacementMode.YOUR_BET, BetType.YOURBET, initialEventName, currency, oddsType)
                .setStake(betslipModel.stakeCombo())
                .setPicks(new ArrayList<>(picks))
                .setStake(betBuilderModel.stakeCombo())
                .setDisplayTotalOdds(betBuilderModel.yourBetDisplayOdds())
                .build(betslipModel.getContext());
        // Collections.singletonMap is immutable, so callers cannot add further requests to the
        // returned map.
        return Collections.singletonMap(yourBetPlacementRequest.ref, yourBetPlacementRequest);
    }
}
