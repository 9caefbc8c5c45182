/*
 * A league header row that also keeps sport details. It is built either from an event or from ids
 * and names passed in directly. From an event, the first category is the league, the category of
 * type sport supplies the sport id and name, and the event supplies the sport id. The directly
 * built form is never grouped and has no sport id.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;

import javax.annotation.Nullable;

public class LeagueHeaderMevListItem extends ListItemData {
    private final String leagueName;
    @Nullable
    private final String leagueCategoryId;
    @Nullable
    private final String sportCategoryId;
    @Nullable
    private final String sportId;
    @Nullable
    private final String sportName;
    private final boolean isGroupedSport;

    public LeagueHeaderMevListItem(Event event) {
        this(event.getCategories().get(0).getId(), event);
    }

    public LeagueHeaderMevListItem(String id, Event event) {
        super(id);

        final Category category = event.getCategories().get(0);
        final Category sportCategory = event.getCategory(Category.Type.SPORT);
        final String categoryName = category.getName();
        // A missing sport category leaves the sport category id and sport name null instead of
        // failing.
        final String sportCategoryId = sportCategory == null ? null : sportCategory.getId();
        final String sportName = sportCategory == null ? null : sportCategory.getName();

        this.leagueCategoryId = category.getId();
        // Read from the event itself, not from the sport category above, so it does not depend on
        // that lookup succeeding.
        this.sportId = event.getSportId();
        this.leagueName = categoryName;
        this.sportCategoryId = sportCategoryId;
        this.sportName = sportName;
        // Grouped when either category has event groups; a null sport category counts as not
        // grouped.
        this.isGroupedSport = category.hasEventGroups() ||
                (sportCategory != null && sportCategory.hasEventGroups());
    }

    /**
     * Builds a header with no event behind it, so every value is taken as given and the league
     * category id, sport category id and sport name may be null.
     */
    public LeagueHeaderMevListItem(String id, @Nullable String leagueCategoryId, String categoryName, @Nullable String sportCategoryId, @Nullable String sportName) {
        super(id);

        this.leagueCategoryId = leagueCategoryId;
        this.leagueName = categoryName;
        this.sportCategoryId = sportCategoryId;
        this.sportName = sportName;
        // A manually created header is not grouped
        this.isGroupedSport = false;
        this.sportId = null;
    }

    @Override
    public Type getType() {
        return Type.LEAGUE_HEADER_MEV;
    }

    @Nullable
    public String getLeagueCategoryId() {
        return leagueCategoryId;
    }

    public String getLeagueName() {
        return leagueName;
    }

    @Nullable
    public String getSportCategoryId() {
        return sportCategoryId;
    }

    @Nullable
    public String getSportName() {
        return sportName;
    }

    @Nullable
    public String getSportId() {
        return sportId;
    }

    public boolean isGroupedSport() {
        return this.isGroupedSport;
    }
}
