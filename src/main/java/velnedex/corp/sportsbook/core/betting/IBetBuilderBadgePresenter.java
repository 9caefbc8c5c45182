/*
 * Default helpers that turn a bet builder model's state into badge odds text, hiding the odds when
 * the model carries any of four blocking error types.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.Formatter;

import java.util.Collection;

import javax.annotation.Nonnull;

public interface IBetBuilderBadgePresenter
{
    /**
     * Any count other than one formats the model's display odds, or an empty string when a
     * blocking error is present. Exactly one bet yields the fixed text " @ -" without consulting
     * the model.
     */
    default String oddsString(@Nonnull IBetBuilderModel model, int betCount)
    {
        if (betCount != 1)
        {
            return Formatter.formatBetBuilderTotalOdds(isEmptyBadge(model.allErrors()) ? "" : model.displayOdds());
        }
        return " @ -";
    }

    default boolean isEmptyBadge(Collection<Error.Type> models)
    {
        return containsErrors(models, Error.Type.EVENT_EXPIRED, Error.Type.SELECTION_EXPIRED,
                Error.Type.MARKET_SUSPENDED, Error.Type.YOUR_BET_ERROR);
    }

    /**
     * Returns true at the first listed type found in the collection. An empty collection, or no
     * types given, yields false.
     */
    default boolean containsErrors(Collection<Error.Type> models, Error.Type... types)
    {
        if(models.isEmpty())
            return false;

        for(Error.Type type : types)
        {
            if(models.contains(type))
                return true;
        }

        return false;
    }
}
