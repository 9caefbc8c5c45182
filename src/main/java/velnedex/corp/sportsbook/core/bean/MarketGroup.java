/*
 * Describes a group of markets as a typed ItemGroup and maps JSON type names to its Type enum.
 * Static helpers choose the markets shown for a group id and drop groups that no longer have
 * markets. The id "-1" means the event's current markets and "-10" means the user's favourite
 * markets. Neither of these ids is removed as empty.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.JsonParser;

import velnedex.corp.sportsbook.core.data.user.IFavourites;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MarketGroup extends ItemGroup<MarketGroup.Type>
{
    public enum Type
    {
        YOURBET("YOURBET"),
        RACING_MAIN("MAIN"),
        FORECAST("FORECAST"),
        TRICAST("TRICAST"),
        PLACE_ONLY_2("PLACE_ONLY_2"),
        PLACE_ONLY_3("PLACE_ONLY_3"),
        BETTING_WITHOUT("BETTING_WITHOUT"),
        BETTING_WITHOUT_2("BETTING_WITHOUT_2"),
        MATCH_BETTING("MATCH_BETTING"),
        RACE_RESULT("RACE_RESULT");

        private final String jsonField;

        Type(String jsonField)
        {
            this.jsonField = jsonField;
        }

        @Nullable
        public static Type byJsonName(String name)
        {
            for (Type type : Type.values())
            {
                if (type.jsonField.equals(name.toUpperCase()))
                {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Holds every type except YOURBET.
     */
    public static final Set<MarketGroup.Type> RACING_MARKET_GROUPS = Collections.unmodifiableSet(EnumSet.of(
            MarketGroup.Type.RACING_MAIN,
            MarketGroup.Type.FORECAST, MarketGroup.Type.TRICAST,
            MarketGroup.Type.PLACE_ONLY_2, MarketGroup.Type.PLACE_ONLY_3,
            MarketGroup.Type.MATCH_BETTING, MarketGroup.Type.BETTING_WITHOUT, MarketGroup.Type.BETTING_WITHOUT_2, MarketGroup.Type.RACE_RESULT
    ));

    @Override
    protected Type parseType(String value)
    {
        return Type.byJsonName(value);
    }

    public MarketGroup(String id)
    {
        super(id);
    }

    public MarketGroup(JsonParser parser) throws IOException
    {
        super(parser);
    }

    public void update(@Nonnull MarketGroup markeGroup)
    {
        mId = markeGroup.mId;
        mName = markeGroup.mName;
        mRank = markeGroup.mRank;
        mType = markeGroup.mType;
    }

    /**
     * A null id or "-1" returns the event's current markets as they are. Other ids skip removed
     * markets, and "-10" keeps only the user's favourite types for the event's sport.
     */
    public static List<Market> getMarketsForMarketGroup(UserDataManager userDataManager, Event event, @Nullable String marketGroupId)
    {
        if (marketGroupId == null || marketGroupId.equals("-1"))
        {
            return event.getCurrentMarkets();
        }
        else if (marketGroupId.equals("-10"))
        {
            final IFavourites favourites = userDataManager.getFavourites();
            return CollectionUtils.filterItems(event.getMarkets(), new ArrayList<Market>(),
                    new CollectionUtils.Predicate<Market>()
                    {
                        @Override
                        public boolean test(Market market)
                        {
                            return !market.isRemoved() && favourites.isFavouriteMarket(market.getType(), event.getSportId());
                        }
                    });
        }
        else
        {
            return CollectionUtils.filterItems(event.getMarkets(), new ArrayList<Market>(),
                    new CollectionUtils.Predicate<Market>()
                    {
                        @Override
                        public boolean test(Market market)
                        {
                            // Markets parsed without group ranks carry the id "0", so asking for
                            // "0" returns them.
                            return !market.isRemoved() && market.getMarketGroupIds().contains(marketGroupId);
                        }
                    });
        }

    }

    /**
     * Edits marketGroups in place, so the list must support removal through its iterator. A group
     * is dropped when no non-removed market lists its id.
     */
    public static void removeEmptyMarketGroups(List<MarketGroup> marketGroups, List<Market> markets)
    {
        for (Iterator<MarketGroup> iterator = marketGroups.iterator(); iterator.hasNext(); )
        {
            final MarketGroup marketGroup = iterator.next();
            if (!marketGroup.getId().equals("-10")
                    && !marketGroup.getId().equals("-1"))
            {
                CollectionUtils.doIfNotFound(
                        markets,
                        new CollectionUtils.Predicate<Market>()
                        {
                            @Override
                            public boolean test(Market market)
                            {
                                return !market.isRemoved() && market.getMarketGroupIds().contains(marketGroup.getId());
                            }
                        },
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Removing through the iterator avoids a
                                // ConcurrentModificationException on the list being walked.
                                iterator.remove();
                            }
                        }
                );
            }
        }
    }

    public static boolean isMarketsCollapsedByDefault(String marketGroupId)
    {
        // "0" is the group id that Market.parse gives to markets with no group ranks.
        return "-1".equals(marketGroupId) || "0".equals(marketGroupId);
    }
}
