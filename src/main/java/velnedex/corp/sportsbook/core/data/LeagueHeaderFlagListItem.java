/*
 * A league header row built from an event. The event's first category is taken as the league, and
 * its id, name and country are kept. The row counts as grouped when either the league category or
 * the event's sport category has event groups. The one-argument constructor uses the league
 * category id as the row id, while the two-argument form takes the id from the caller.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;

import javax.annotation.Nullable;

public class LeagueHeaderFlagListItem extends ListItemData {
    private final String mLeagueName;
    @Nullable
    private final String mLeagueCategoryId;
    @Nullable
    private final Countries country;
    private boolean isGroupedSport;

    public LeagueHeaderFlagListItem(Event event) {
        this(event.getCategories().get(0).getId(), event);
    }

    public LeagueHeaderFlagListItem(String id, Event event) {
        super(id);

        // The event must have at least one category, because the first one is read here and again
        // in the delegating constructor.
        final Category leagueCategory = event.getCategories().get(0);
        final Category sportCategory = event.getCategory(Category.Type.SPORT);
        final String leagueName = leagueCategory.getName();

        mLeagueCategoryId = leagueCategory.getId();
        mLeagueName = leagueName;
        country = leagueCategory.getCountry();
        // A missing sport category does not fail here; it just leaves the result to the league
        // category alone.
        isGroupedSport = leagueCategory.hasEventGroups() ||
                (sportCategory != null && sportCategory.hasEventGroups());
    }

    @Override
    public Type getType() {
        return Type.LEAGUE_HEADER_FLAG;
    }

    @Nullable
    public String getLeagueCategoryId() {
        return mLeagueCategoryId;
    }

    public String getLeagueName() {
        return mLeagueName;
    }

    @Nullable
    public Countries getCountry() {
        return country;
    }

    public boolean isGroupedSport() {
        return this.isGroupedSport;
    }
}
