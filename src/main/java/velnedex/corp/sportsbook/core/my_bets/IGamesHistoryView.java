/*
 * View type for the games history portal; it adds no members.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.web.ISbTechPortalView;

public interface IGamesHistoryView extends ISbTechPortalView {
}
