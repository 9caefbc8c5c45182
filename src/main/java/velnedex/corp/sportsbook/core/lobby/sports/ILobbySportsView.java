/*
 * Contract for the sports lobby screen: it takes nullable home data with flags for light updates
 * and section loading, shows progress, switches tabs and drives scrolling by item id, on top of
 * the list, event-data and gateway-update behaviour it inherits.
 */
package velnedex.corp.sportsbook.core.lobby.sports;

import velnedex.corp.sportsbook.core.IRecyclerView;
import velnedex.corp.sportsbook.core.bet_browser.IEventDataView;
import velnedex.corp.sportsbook.core.data.IGatewayUpdatesPage;
import velnedex.corp.sportsbook.core.lobby.ILobbyInternalView;
import velnedex.corp.sportsbook.core.lobby.LobbyTabs;

import javax.annotation.Nullable;

/**
 * View of the sports lobby page
 */
public interface ILobbySportsView extends ILobbyInternalView, IRecyclerView, IEventDataView, IGatewayUpdatesPage {

	void update(@Nullable HomeSportsData data, boolean isLightUpdate, boolean isSectionLoadingShown);

	void setProgressVisibility(boolean isVisible);

	void switchToTab(LobbyTabs tab);

	void scrollToInitialItem();

	void resetAllScrollPositions();

	void scrollToItem(String id);

	void removeArgument(String argument);

}
