/*
 * Immutable holder for a single long count set by its package-private constructor.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

public class TabInfo {

    private final long count;

    TabInfo(final long count) {
        this.count = count;
    }

    public long getCount() {
        return count;
    }
}
