/*
 * Places in the app where a favourite event change can happen.
 */
package velnedex.corp.sportsbook.core.data.user;

public enum InAppLocation {
    SEV,
    MEV,
    BET_SLIP_CONFIRMATION,
    DASHBOARD_DETAILS
}
