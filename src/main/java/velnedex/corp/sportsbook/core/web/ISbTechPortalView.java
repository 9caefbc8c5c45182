/*
 * Portal page that handles logout callbacks and reality-check dialogs. It exposes a nested
 * interaction object through which native code pushes into the web content: session refreshes,
 * login and logout updates, reality-check timing and dialogs, status requests, the odds format,
 * and pausing or restarting user-info updates.
 */
package velnedex.corp.sportsbook.core.web;

public interface ISbTechPortalView extends IPortalView {

    void onLogoutCallbackReceived();

    void showRealityCheckDialog();

    IWebViewInteraction getWebViewInteraction();

    interface IWebViewInteraction {

        void sendRefreshSession(String locale, String userId);

        void updateWebAfterLogin(String locale, String userId);

        void updateCasinoHistoryAfterLogin(String locale, String userId);

        void updateWebAfterLogout();

        void updateRealityCheckTimeBenchmark(long time);

        void showRealityCheckDialog();

        void hideRealityCheckDialog();

        void sendGetStatus(String locale, String operatorName, String sessionCookie);

        void updateMyBetsOddsFormat(String format);

        void stopUserInfoUpdates();

        void restartUserInfoUpdates();
    }
}
