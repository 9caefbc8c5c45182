package velnedex.corp.sportsbook.core;

import velnedex.corp.sportsbook.core.betting.BetType;

import javax.annotation.Nonnull;

/**
 *
 * Resource provider that can support string and color values by the enum text values.
 */
public interface IResourcesProvider
{
    String stringFromEnum(Enum value);

    String colorStringFromEnum(Enum value);

    int colorFromEnum(Enum value);

    /**
     * The text depends on the pick count, so one bet type can yield different strings. The type
     * must be non-null.
     */
    String betTypeStringByPicksCount(@Nonnull BetType type, int pickCount);

    String accaStringByPicksCount(int pickCount);

    int colorFromInt(int defaultColor);
}
