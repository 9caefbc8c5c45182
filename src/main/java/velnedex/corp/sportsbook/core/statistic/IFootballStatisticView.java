/*
 * Football statistic view that adds hooks to clear its widget content and to show it again.
 */
package velnedex.corp.sportsbook.core.statistic;

public interface IFootballStatisticView extends IStatisticView<FootballStatisticTabs> {
    void resetContent();

    void showContent();
}
