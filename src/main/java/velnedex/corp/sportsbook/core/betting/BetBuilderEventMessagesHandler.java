/*
 * Extends the betslip event message handling for Bet Builder bets: after the base class updates a
 * bet's expiry, a finished event also adds EVENT_EXPIRED to that bet's error set. The constructor
 * passes a listener that does nothing as the base class's last argument.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Handles event messages for bets in the Bet Builder.
 */

public class BetBuilderEventMessagesHandler extends BetslipEventMessagesHandler {

    BetBuilderEventMessagesHandler(@Nonnull IClientContext clientContext, @Nonnull IBaseBetslipModel model,
            @Nonnull ChangesListener changesListener) {
        super(clientContext, model, changesListener, whatChange -> {});
    }
    @Override
    void updateBetExpiredState(IMessageHandler.Operation operation, Event event, @Nullable CollectionUtils.Runnable<Bet> action, Bet bet) {
        super.updateBetExpiredState(operation, event, action, bet);

        if (event.isFinished()) {
            bet.state().errorsSet.add(Error.Type.EVENT_EXPIRED);
        }
    }
}
