/*
 * Lists My Bets icon kinds; it holds one constant, BET_ID_COPY_TO_CLIPBOARD.
 */
package velnedex.corp.sportsbook.core.my_bets_new.data;

public enum MyBetsIcon {
    BET_ID_COPY_TO_CLIPBOARD,
}
