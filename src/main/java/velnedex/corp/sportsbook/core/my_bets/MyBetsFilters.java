/*
 * Header filter values for the my-bets lists, each reporting the MY_DASHBOARD filter type.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.HeaderFilter;

public enum MyBetsFilters implements HeaderFilter {
	IN_PLAY,
	PRE_MATCH,
	WON,
	OTHER,
	ALL;

	@Override
	public Type getType() {
		return Type.MY_DASHBOARD;
	}
}
