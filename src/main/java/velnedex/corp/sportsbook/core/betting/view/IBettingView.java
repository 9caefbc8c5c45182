package velnedex.corp.sportsbook.core.betting.view;

import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

/**
 * Common base interface for all views in betting domain.
 *
 */
public interface IBettingView extends ISportsbookNavigationPage {
}
