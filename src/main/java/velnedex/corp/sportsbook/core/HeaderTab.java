/*
 * Header tab items, each reporting which of six tab kinds it is.
 */
package velnedex.corp.sportsbook.core;

public interface HeaderTab
{
    Type getType();

    enum Type
    {
        LOBBY,
        SPORTS,
        HORSE_RACING,
        VIRTUAL,
        MY_DASHBOARD,
        FOOTBALL_STATISTIC
    }
}
