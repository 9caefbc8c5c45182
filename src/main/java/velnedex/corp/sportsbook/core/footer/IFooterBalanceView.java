/*
 * Joins the balance view contract with the navigation page contract and adds no members.
 */
package velnedex.corp.sportsbook.core.footer;

import velnedex.corp.sportsbook.core.navigation.NavigationPage;

public interface IFooterBalanceView extends IBalanceView, NavigationPage {
}
