/*
 * Page contract for a header tab strip typed by a HeaderTab subtype: create, insert, remove and
 * select tabs, restrict available ones, show progress.
 */
package velnedex.corp.sportsbook.core;

import velnedex.corp.sportsbook.core.navigation.NavigationPage;

import java.util.List;

public interface ITabsView<T extends HeaderTab> extends NavigationPage
{
    void setTabsVisibility(boolean visible);

    void showProgress();

    void removeTab(T tab);

    void selectTab(T tab);

    void selectTab(T tab, boolean fromRestore);

    void createTabs(List<T> tabs, T currentTab);

    void insertTab(T tab, boolean select, int position);

    int tabsCount();

    void setAvailableTabs(List<T> types);

    void hideProgress();
}
