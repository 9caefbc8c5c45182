/*
 * Empty interface with no members, so implementing it adds only the type.
 */
package velnedex.corp.sportsbook.core.bean.scoreboard.elements;

public interface LeaderBoard {
}
