/*
 * Pairs a tab's count with its display name; the tab is enabled only when the name is non-empty
 * and the count is positive.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.Strings;

public class VirtualTabInfo extends TabInfo {
    private String displayName;

    public VirtualTabInfo(long count, String displayName) {
        super(count);
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isEnabled() {
        return !Strings.isNullOrEmpty(displayName) && getCount() > 0;
    }
}
