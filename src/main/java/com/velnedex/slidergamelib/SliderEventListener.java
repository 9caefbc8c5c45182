/*
 * Defines the callbacks through which the slider games library reports to the host app. These
 * cover login problems such as an expired token or a missing screen name, and requests to open
 * URLs, the cashier, help or history. They also cover balance updates, game loading and state
 * changes, and tracking events. The nested StateCallback separately reports the games opening,
 * closing, starting and finishing.
 */
package com.velnedex.slidergamelib;

import java.util.Map;

import javax.annotation.Nullable;

public interface SliderEventListener {

    interface StateCallback {

        void onSliderGameFinished();

        void onSliderGameStarted();

        void onSliderGamesOpened();

        void onSliderGamesClosed();

    }

    void onRequestInitGame(String message);

    void onAuthTokenExpired();

    void onScreenNameMissed();

    void onOpenUrl(String url);

    void onOpenCashier(String url);

    /**
     * The url may be null, so implementations must handle a help request that carries only the
     * game type.
     */
    void onOpenHelp(String gameType, @Nullable String url);

    void onOpenHistory(String gameType);

    void onUpdateBalance(long balance);

    void onResponsibleGame(String gameType);

    void onGameLoaded(String gameType);

    void onGameStateChanged(String gameType, CocosConnector.State state);

    void onTrack(SliderConstants.TrackerType trackType, String screenName, Map<String, Object> params, String gameType);

    /**
     * Gives every listener method an empty body, so a host can extend it and override only the
     * events it needs. It does not implement StateCallback.
     */
    class Simple implements SliderEventListener {

        @Override
        public void onAuthTokenExpired() {
        }

        @Override
        public void onRequestInitGame(String message) {
        }

        @Override
        public void onScreenNameMissed() {
        }

        @Override
        public void onOpenUrl(String url) {
        }

        @Override
        public void onOpenCashier(String url) {
        }

        @Override
        public void onOpenHelp(String gameType, @Nullable String url) {
        }

        @Override
        public void onOpenHistory(String gameType) {
        }

        @Override
        public void onUpdateBalance(long balance) {
        }

        @Override
        public void onResponsibleGame(String gameType) {
        }

        @Override
        public void onGameLoaded(String gameType) {
        }

        @Override
        public void onGameStateChanged(String gameType, CocosConnector.State state) {
        }

        @Override
        public void onTrack(SliderConstants.TrackerType trackType, String screenName, Map<String, Object> params, String gameType) {
        }

    }

}
