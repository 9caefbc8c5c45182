/*
 * Header filter items, each reporting one of three filter categories.
 */
package velnedex.corp.sportsbook.core;

public interface HeaderFilter
{
    Type getType();

    enum Type
    {
        SPORTS,
        ANIMAL_RACING,
        MY_DASHBOARD
    }
}
