/*
 * Declares a bet content view keyed by SportsBrowserTabs and TimeFilter that shows ListItemData
 * rows, redrawn with a caller-chosen UpdateAnimation.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserTabs;
import velnedex.corp.sportsbook.core.data.ListItemData;

import java.util.List;

public interface IOutrightSpecialView extends IBetContentView<SportsBrowserTabs, TimeFilter> {
    void showListItems(List<ListItemData> items, UpdateAnimation animationToUse);
}
