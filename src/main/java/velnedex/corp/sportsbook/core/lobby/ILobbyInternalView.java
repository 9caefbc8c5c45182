/*
 * Contract for a page shown inside one lobby tab. It reports its tab type and receives new
 * arguments, forced updates, presenter bind and unbind, visibility changes, activity resume and
 * pause, and view destruction.
 */
package velnedex.corp.sportsbook.core.lobby;

import velnedex.corp.sportsbook.core.IView;

import java.util.Map;

public interface ILobbyInternalView extends IView {
    void onNewArguments(Map<String, String> params);
    void forceUpdate();
    LobbyTabs getTabType();
    void onBindPresenter();
    void onUnbindPresenter();
    void setVisibility(boolean isVisible);
    void onActivityResume();
    void onActivityPause();
    void onDestroyView();
}
