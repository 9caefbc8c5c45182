/*
 * Tabs presenter that, once a view is bound and the parent has set up tabs, has the subclass build
 * its filters; subclasses also handle filter clicks.
 */
package velnedex.corp.sportsbook.core;

import javax.annotation.Nonnull;

public abstract class FiltersPresenter<V extends IFiltersView<T, F>, T extends HeaderTab, F extends HeaderFilter> extends TabsPresenter<V, T> {

    public FiltersPresenter(IClientContext context) {
        super(context);
    }

    @Override
    protected void onViewBound(@Nonnull V view) {
        super.onViewBound(view);
        createFilters(view);
    }

    public abstract void createFilters(@Nonnull V view);

    public abstract void onFilterClick(@Nonnull V view, F filter);
}
