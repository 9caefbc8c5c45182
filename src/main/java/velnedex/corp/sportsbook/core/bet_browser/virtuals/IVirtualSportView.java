/*
 * View contract for a virtual-sports page: the generic bet browser view keyed by overview sections
 * and header filters, plus a call to show list rows.
 */
package velnedex.corp.sportsbook.core.bet_browser.virtuals;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bet_browser.IBetBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.sports.VirtualSportsOverview;
import velnedex.corp.sportsbook.core.data.ListItemData;

import java.util.List;

public interface IVirtualSportView extends IBetBrowserView<VirtualSportsOverview.Section, HeaderFilter>
{
    void showItems(VirtualSportsOverview.Section tab, List<ListItemData> items, UpdateAnimation animation);
}
