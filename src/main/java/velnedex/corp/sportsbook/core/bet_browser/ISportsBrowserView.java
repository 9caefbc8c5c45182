/*
 * Declares a bet browser view keyed by SportsBrowserTabs and TimeFilter that shows ListItemData
 * rows with a chosen UpdateAnimation and can be told which keys to expand.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserTabs;
import velnedex.corp.sportsbook.core.data.ListItemData;

import java.util.List;
import java.util.Set;

public interface ISportsBrowserView extends IBetBrowserView<SportsBrowserTabs, TimeFilter> {
    void updateExpandedState(Set<String> keysToExpand);
    void showListItems(List<ListItemData> items, UpdateAnimation animationToUse);
}
