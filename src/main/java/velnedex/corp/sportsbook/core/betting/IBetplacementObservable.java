/*
 * Observer contract for bet placement; listeners are registered and removed with boolean results
 * and are told when placement starts, when it finishes and when the mode changes. The processing,
 * succeeded and failed callbacks are defaults with empty bodies, so implementers override only the
 * outcomes they need. SimpleListener gives empty bodies to the remaining three abstract callbacks,
 * so a subclass can override any single callback.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IBetplacementObservable
{
    boolean addBetPlacementListener(Listener listener);
    boolean removeBetPlacementListener(Listener listener);

    interface Listener
    {
        void onBetPlacementStarted();
        /**
         * The summary may be null while the state is never null, and startedBetsSize is passed
         * alongside them.
         */
        void onBetPlacementFinished(@Nullable BetPlacementSummaryData betSlipAdd,
                                    @Nonnull BetslipState state,
                                    int startedBetsSize);

        default void betplacementProcessing() {}
        default void betplacementSucceeded(@Nullable BetPlacementSummaryData betSlipAdd,
                                           @Nonnull BetslipState state,
                                           int startedBetsSize) {}
        default void betplacementFailed(@Nullable BetPlacementSummaryData betSlipAdd,
                                        @Nonnull BetslipState state,
                                        int startedBetsSize) {}

        void onModeChanged(BetPlacementMode mode);
    }

    class SimpleListener implements Listener
    {

        @Override
        public void onBetPlacementStarted() {}

        @Override
        public void onModeChanged(BetPlacementMode mode) {

        }

        @Override
        public void onBetPlacementFinished(@Nullable BetPlacementSummaryData betSlipAdd, @Nonnull BetslipState state, int startedBetsSize) {}
    }
}
