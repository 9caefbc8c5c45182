/*
 * Lobby tab container view: it opens a tab, optionally forcing it, refreshes the current page and
 * shows or hides the header buttons.
 */
package velnedex.corp.sportsbook.core.lobby;

import velnedex.corp.sportsbook.core.ITabsView;

public interface ILobbyView extends ITabsView<LobbyTabs> {
    void forceUpdateCurrentPage();
    void openTab(LobbyTabs lobbyTabs, boolean force);
    void setHeaderButtonsVisibility(boolean isVisible);
}
