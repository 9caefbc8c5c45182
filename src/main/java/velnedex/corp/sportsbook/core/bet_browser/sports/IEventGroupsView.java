package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.IRecyclerView;
import velnedex.corp.sportsbook.core.bean.EventGroup;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.single_event.ISevLayerView;

import java.util.List;

/**
 * View responsible for general work with list of groups.
 */
public interface IEventGroupsView extends ISevLayerView, IRecyclerView {

    @Override
    void refreshRecyclerItem(int pos);

    /**
     * Shows available groups.
     *
     * @param groups available groups, could be empty.
     * @param activeGroup active group.
     * @param data current data.
     * @param allEventsExpanded flag that shows that no event is collapsed.
     * @param showExpandCollapse flag that shows do we need to show expand collapse checkbox.
     */
    void showEventGroups(List<EventGroup> groups, EventGroup activeGroup, List<ListItemData> data, boolean allEventsExpanded, boolean showExpandCollapse);

    @Override
    void scrollToPosition(int position, int scrollOffset);

    /**
     * Receives an empty string when no category was loaded.
     */
    void updateHeaderTitle(String name);
}
