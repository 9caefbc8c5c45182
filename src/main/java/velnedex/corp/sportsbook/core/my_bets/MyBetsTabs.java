/*
 * Tabs of the my-bets screen, each with a numeric value and a key name used in saved-state keys.
 * Lookup by enum name is exact, lookup by key name ignores case, and both return null when nothing
 * matches.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.HeaderTab;

import javax.annotation.Nullable;

public enum MyBetsTabs implements HeaderTab {
	OPEN(0, "open"),
	SETTLED(1, "settled"),
	CASH_OUT(2, "cashout"),
	GAMES_HISTORY(3, "games_history");

	public final int value;
	public final String keyName;

	MyBetsTabs(int value, String keyName) {
		this.value = value;
		this.keyName = keyName;
	}

	@Override
	public Type getType() {
		return Type.MY_DASHBOARD;
	}

	@Nullable
	public static MyBetsTabs tabFromName(String name) {
		for (MyBetsTabs tab : values()) {
			if (tab.name().equals(name)) {
				return tab;
			}
		}
		return null;
	}

	@Nullable
	public static MyBetsTabs tabFromKey(String key) {
		for (MyBetsTabs tab : values()) {
			if (tab.keyName.equalsIgnoreCase(key)) {
				return tab;
			}
		}
		return null;
	}
}
