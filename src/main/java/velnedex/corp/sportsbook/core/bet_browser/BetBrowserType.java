/*
 * Lists the bet-browser page kinds; each carries a flag saying whether an empty page should return
 * to the index, false only for the three selection pages.
 */
package velnedex.corp.sportsbook.core.bet_browser;

public enum BetBrowserType {
    AZ_SPORTS(true),
    SPORT_OVERVIEW(true),
    HORSE_RACING_RACING_OVERVIEW(true),
    MEV(true),
    COUPON_OVERVIEW(true),
    OUTRIGHT_SELECTIONS(false),
    HORSE_RACING_OUTRIGHT_SELECTIONS(false),
    SPECIALS_SELECTIONS(false),
    VIRTUAL_SPORT_OVERVIEW(true);

    public final boolean backToIndexIfEmpty;

    BetBrowserType(boolean backToIndexIfEmpty) {
        this.backToIndexIfEmpty = backToIndexIfEmpty;
    }
}
