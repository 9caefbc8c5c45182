/*
 * Identifiers that a menu component can return as its icon, or null.
 */
package velnedex.corp.sportsbook.core.user_menu;

public enum UserMenuIcons {
    SETTINGS,
    WITHDRAW,
    BONUSES,
    FORGOTTEN_PASSWORD,
    CONTACT_US,
    HELP_AND_FAQ,
    PROMOTIONS,
    ACCOUNT_DETAILS,
    BET_RESPONSIBLY
}
