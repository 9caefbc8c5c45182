/*
 * Keeps a set of betslip listeners and passes each notification to all of them in turn. The notify
 * methods are package-private, while adding and removing listeners is public.
 */
package velnedex.corp.sportsbook.core.betting;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class BetslipObservableImpl implements IBetslipObservable {
    @Nonnull
    private final Set<Listener> mListeners = new CopyOnWriteArraySet<>();

    void notifyModeAutoSwitched(BetPlacementMode modeFrom, BetPlacementMode modeTo, int numOfEvents) {
        for (Listener listener : mListeners) {
            listener.onModeAutoSwitched(modeFrom, modeTo, numOfEvents);
        }
    }

    void notifyAttemptToAddWithMaxSize() {
        for (Listener listener : mListeners) {
            listener.onAttemptToAddWithMaxSize();
        }
    }

    void notifyNumberChanged(IBetslipPicks picks, int prevSize, int curSize) {
        for (Listener listener : mListeners) {
            // Each listener gets onNumberChanged and then pickCountChanged with the same values
            // before the next listener is called.
            listener.onNumberChanged(picks, prevSize, curSize);
            listener.pickCountChanged(picks, prevSize, curSize);
        }
    }

    void notifyStateChanged(BetslipState newState, BetslipState prevState) {
        for (Listener listener : mListeners) {
            listener.onStateChanged(newState, prevState);
        }
    }

    void notifyOddsUpdatedOnDemand() {
        for (Listener listener : mListeners) {
            listener.onOddsUpdatedOnDemand();
        }
    }

    void notifyUpdated() {
        for (Listener listener : mListeners) {
            listener.onBetslipUpdated();
        }
    }

    void notifyAdded(String id) {
        for (Listener listener : mListeners) {
            listener.onPickAdded(id);
        }
    }

    void notifyRemoved(String id) {
        for (Listener listener : mListeners) {
            listener.onPickRemoved(id);
        }
    }

    @Override
    public boolean addListener(@Nullable Listener listener) {
        return mListeners.add(listener);
    }

    @Override
    public boolean removeListener(@Nullable Listener listener) {
        return mListeners.remove(listener);
    }
}
