/*
 * View contract for the bet builder page where a selection is changed; it receives the selection
 * items to list and the event and market names to show.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.navigation.NavigationPage;

import java.util.List;

public interface IBetBuilderChangeSelectionView extends NavigationPage
{
    void updateSelections(List<ListItemData> selectionModels);

    void setEventName(String eventName);

    void setMarketName(String marketName);
}
