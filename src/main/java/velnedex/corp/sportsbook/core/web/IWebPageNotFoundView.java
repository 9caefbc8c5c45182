/*
 * Not-found navigation page that exposes a WebPageNotFoundPresenter.Listener.
 */
package velnedex.corp.sportsbook.core.web;

import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

public interface IWebPageNotFoundView extends ISportsbookNavigationPage {

    WebPageNotFoundPresenter.Listener getListener();
}
