/*
 * View contract for the betting-history portal. It adds load-state queries and toggles for the
 * content-unavailable and empty overlays and for the reality-check dialog.
 */
package velnedex.corp.sportsbook.core.web;

public interface IBettingHistoryPortalView extends ISbTechPortalView {

    boolean isAnyUrlLoaded();

    void showContentUnavailableView(boolean visible, boolean retryLoad);

    boolean isContentUnavailableViewVisible();

    void showEmptyView(boolean visible);

    boolean isEmptyViewVisible();

    void hideRealityCheckDialog();
}
