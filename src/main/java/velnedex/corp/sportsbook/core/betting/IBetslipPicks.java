/*
 * Contract for editing betslip picks: adding bets directly or by event, market and selection,
 * toggling a selection, removing by pick id or by a collection of ids, clearing, and checking an
 * id. Each overload without a BetSource delegates with a null source, so implementers only handle
 * the full forms.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.util.Tuple;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IBetslipPicks {
    boolean add(@Nonnull Bet... bets);

    default boolean add(@Nonnull Event event, @Nonnull Market market, @Nonnull Selection selection, @Nonnull String pickId) {
        return add(event, market, selection, pickId, null);
    }

    /**
     * The source is nullable, and the short overload above always passes null.
     */
    boolean add(@Nonnull Event event, @Nonnull Market market, @Nonnull Selection selection, @Nonnull String pickId, @Nullable BetSource site);

    /**
     * Returns a pair of booleans and passes a null source to the full overload.
     */
    default Tuple.AB<Boolean, Boolean> toggleSelection(@Nonnull Event event, @Nonnull Market market, @Nonnull Selection selection) {
        return toggleSelection(event, market, selection, null);
    }

    Tuple.AB<Boolean, Boolean> toggleSelection(@Nonnull Event event, @Nonnull Market market, @Nonnull Selection selection, @Nullable BetSource site);

    /**
     * An alias that delegates to clear, so overriding clear changes both.
     */
    default boolean clearBetslip() {
        return clear();
    }

    boolean clear();

    boolean remove(@Nonnull String pickId);

    boolean remove(@Nonnull Collection<String> collection);

    boolean containsID(String id);
}
