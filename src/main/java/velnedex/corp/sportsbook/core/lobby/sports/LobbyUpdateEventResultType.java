package velnedex.corp.sportsbook.core.lobby.sports;

/**
 * Result of applying an event update
 */
public enum LobbyUpdateEventResultType {
	NOT_CHANGED,
	UPDATED,
	/**
	 * Only this value makes HomeSportsData.update return true.
	 */
	UPDATED_STRUCTURE,
}
