/*
 * Extends a tabs view and a list view with a row of typed header filters that can be created,
 * restricted, checked and hidden.
 */
package velnedex.corp.sportsbook.core;

import java.util.Collection;
import java.util.List;

public interface IFiltersView<T extends HeaderTab, F extends HeaderFilter> extends ITabsView<T>, IRecyclerView
{
    void setFiltersVisibility(boolean visible);

    void createFilters(List<F> topLevelTypes, F selected);

    void setAvailableFilters(Collection<F> types);

    void checkFilter(F filter);
}
