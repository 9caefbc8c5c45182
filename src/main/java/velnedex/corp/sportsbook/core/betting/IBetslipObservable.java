/*
 * Observer contract for betslip changes. Listeners are told about state transitions with the new
 * and previous state, general updates, and number changes with a current and a saved count. They
 * also hear of attempts to add beyond the maximum size, automatic mode switches with a free bet
 * error count, and on-demand odds updates. pickCountChanged, onPickAdded and onPickRemoved default
 * to empty bodies. SimpleListener gives empty bodies to the six remaining abstract callbacks, so
 * subclasses override only what they need.
 */
package velnedex.corp.sportsbook.core.betting;

import javax.annotation.Nonnegative;

public interface IBetslipObservable
{
    boolean addListener(Listener listener);

    boolean removeListener(Listener listener);

    interface Listener
    {
        /**
         * The new state comes first and the previous state second.
         */
        void onStateChanged(BetslipState newState, BetslipState previousState);

        void onBetslipUpdated();

        /**
         * Passes the picks source with the current and saved counts, so a listener can compare the
         * two.
         */
        @Nonnegative
        void onNumberChanged(IBetslipPicks betslipPicks, int currentNum, int savedNum);

        default void pickCountChanged(IBetslipPicks betslipPicks, int currentNum, int savedNum){

        }

        default void onPickAdded(String selectionId){

        }

        default void onPickRemoved(String selectionId){

        }

        void onAttemptToAddWithMaxSize();

        void onModeAutoSwitched(BetPlacementMode previousMode, BetPlacementMode newMode, int freebetsErrorCount);

        void onOddsUpdatedOnDemand();
    }

    /**
     * A subclass of this class must still override the three default callbacks explicitly to react
     * to them.
     */
    class SimpleListener implements Listener
    {
        @Override
        public void onStateChanged(BetslipState newState, BetslipState previousState) {

        }

        @Override
        public void onBetslipUpdated() {

        }

        @Override
        public void onNumberChanged(IBetslipPicks betslipPicks, int currentNum, int savedNum) {

        }

        @Override
        public void onAttemptToAddWithMaxSize() {

        }

        @Override
        public void onModeAutoSwitched(BetPlacementMode previousMode, BetPlacementMode newMode, int freebetsErrorCount) {

        }

        @Override
        public void onOddsUpdatedOnDemand() {

        }
    }
}
