/*
 * Joins the lobby web view and SbTech portal view contracts into one view type.
 */
package velnedex.corp.sportsbook.core.lobby.virtuals;

import velnedex.corp.sportsbook.core.web.ISbTechPortalView;

public interface ILobbySbTechView extends ILobbyWebView, ISbTechPortalView {
}
