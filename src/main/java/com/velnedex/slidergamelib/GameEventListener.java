/*
 * Callbacks through which CocosConnector reports the slider game's replies and its own changes to
 * the host app. Each callback carries the game type taken from the reply, or otherwise the
 * connector's fallback from GameType.get(). The nested Simple class implements every method as a
 * no-op. CocosConnector falls back to Simple when no listener is set or the weakly held one has
 * been collected, and callers can extend it to override only the callbacks they need.
 */
package com.velnedex.slidergamelib;

import java.util.Map;

import javax.annotation.Nullable;

public interface GameEventListener {
    /**
     * Receives the value from the balance section of a game reply.
     */
    void onUpdateBalance(long balance, String gameType);

    /**
     * Called after login data has been merged into the snapshot, before anything is sent.
     */
    void onLoginReady(String gameType);

    void onLogout(String gameType);

    void onError(int errorCode, String gameType);

    void onGameInPlay(String gameType);

    void onGameFinished(String gameType);

    void onOpenHistory(String gameType);

    void onOpenUrl(String url, String gameType);

    /**
     * url comes from the action's "URL" parameter.
     */
    void onOpenHelp(String gameType, @Nullable String url);

    void onOpenCashier(String gameType);

    void onResponsibleGame(String gameType);

    void onHideGame(String gameType);

    void onRequestInitGame(String gameType);

    /**
     * type is null when the tracker type is neither EVENT nor ERROR.
     */
    void onTrack(SliderConstants.TrackerType type, String name, Map<String, Object> extras, String gameType);

    /**
     * Called after the supported game list is replaced, with the newly resolved current game.
     */
    void onGameChanged(String gameType);

    /**
     * Receives the connector state after each game-state reply; for START_ROUND and END_ROUND this
     * is the unchanged previous state.
     */
    void onGameState(CocosConnector.State state, String gameType);

    class Simple implements GameEventListener {
        @Override
        public void onUpdateBalance(long balance, String gameType) {

        }

        @Override
        public void onLoginReady(String gameType) {

        }

        @Override
        public void onLogout(String gameType) {

        }

        @Override
        public void onError(int errorCode, String gameType) {

        }

        @Override
        public void onGameInPlay(String gameType) {

        }

        @Override
        public void onGameFinished(String gameType) {

        }

        @Override
        public void onOpenHistory(String gameType) {

        }

        @Override
        public void onOpenUrl(String url, String gameType) {

        }

        @Override
        public void onOpenHelp(String gameType, String url) {

        }

        @Override
        public void onOpenCashier(String gameType) {

        }

        @Override
        public void onResponsibleGame(String gameType) {

        }

        @Override
        public void onHideGame(String gameType) {

        }

        @Override
        public void onRequestInitGame(String gameType) {

        }

        @Override
        public void onTrack(SliderConstants.TrackerType type, String name, Map<String, Object> extras, String gameType) {

        }

        @Override
        public void onGameChanged(String gameType) {

        }

        @Override
        public void onGameState(CocosConnector.State state, String gameType) {

        }
    }
}
