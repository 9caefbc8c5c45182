/*
 * Contract for a browser-backed navigation page that presenters drive: loading URIs with an
 * optional POST body, reloading, going back, showing a title and progress, and stopping a load.
 * Header visibility and script evaluation default to doing nothing.
 */
package velnedex.corp.sportsbook.core.web;

import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

import java.net.URI;
import java.util.Map;

import javax.annotation.Nonnull;

public interface IBrowserView extends ISportsbookNavigationPage {

    void reload();

    void setTitle(String title);

    void goBack();

    void goTo(@Nonnull URI uri, Map<String, String> postBody);

    boolean canGoBack();

    void setBackButtonVisibility(boolean show);

    default void setHeaderVisibility(boolean show) {
    }

    String getPageTitle();

    boolean isBrowserResumed();

    void stopLoad();

    default void evaluateJavascript(@Nonnull String script) {
    }

    void showProgress();

    void hideProgress();
}
