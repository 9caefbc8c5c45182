/*
 * Bridges the host app and a slider game over JSON. Outgoing SliderMessage changes are merged into
 * the shared SPORT_DATA snapshot, serialised by SliderParser and handed to the registered
 * Listeners. messageToHost parses the game's replies and turns them into state changes and
 * GameEventListener callbacks. Only one request is in flight at a time: while isWaitingForResponse
 * is set, new messages wait in sRequests until a reply releases the next one. isWaitingForResponse
 * starts true, so nothing goes out until the game reports RESET or answers with the id last
 * recorded in SPORT_DATA.
 */
package com.velnedex.slidergamelib;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.slf4j.LoggerFactory;

public class CocosConnector {

    /**
     * Held weakly, so the caller must keep its own strong reference. Once it is collected,
     * getEventListener substitutes a no-op listener.
     */
    private static WeakReference<GameEventListener> sEventListener;
    private static String sLoadedGame;
    /**
     * Messages held while a request is in flight. sendNextRequest takes them one at a time in
     * first-in, first-out order.
     */
    private static Queue<SliderMessage> sRequests = new LinkedList<>();
    private static boolean isWaitingForResponse = true;
    /**
     * Pre-incremented, so the first id handed out is 1.
     */
    private static int sIdCounter = 0;
    private static List<Listener> sListeners = new ArrayList<>();
    /**
     * One-shot flag: it suppresses only the next onOpened message and is then reset.
     */
    private static boolean sDontSendMessageOnSliderOpened;
    /**
     * Accumulated data of everything sent so far. Each outgoing message is merged into it, and the
     * whole snapshot is what gets serialised, so a field set once is carried in later requests.
     */
    private static final SliderMessage SPORT_DATA = new SliderMessage();

    private static State sCurrentState = State.NONE;

    public enum State {NONE, RESET, INIT, LOGOUT, LOADED, START_ROUND, END_ROUND}

    /**
     * Only merges the message into SPORT_DATA without sending it. The data goes out with whatever
     * message is sent next.
     */
    public static void login(SliderMessage message) {
        updateData(message);
        getEventListener().onLoginReady(GameType.get());
    }

    public static void logout() {
        LoggerFactory.getLogger(CocosConnector.class).debug("logout");
        // The logout is written into the shared snapshot itself and that snapshot is sent. If it
        // has to be queued, the queued reference still reflects later changes to SPORT_DATA.
        SPORT_DATA.getHostLogin().setSessionToken(null);
        SPORT_DATA.getHostLogin().setState(SliderMessage.HostLogin.State.LOGOUT);
        SPORT_DATA.getGameState().setState(SliderMessage.GameState.State.LOGOUT);
        messageToSliderGame(SPORT_DATA);
        getEventListener().onLogout(GameType.get());
    }

    public static boolean isRunning() {
        return sCurrentState != State.NONE;
    }

    public static boolean hasScreenName() {
        String screenName = SPORT_DATA.getHostLogin().getScreenName();
        // Rejects null, the empty string and the literal text "null" in any letter case; for
        // example "NULL" counts as no screen name.
        return screenName != null && screenName.length() > 0 && !screenName.equalsIgnoreCase("null");
    }

    public static boolean isInitialized() {
        return sCurrentState == State.INIT;
    }

    /**
     * Sends a show message unless the one-shot flag suppresses it. A padding of 0 or less leaves
     * the score height out of the message. If the game has not reached INIT, the message also asks
     * it to initialise and log in, unless the loaded game or the snapshot's game type is
     * "settings".
     */
    public static void onOpened(int paddingTop, boolean showHistory) {
        if (sDontSendMessageOnSliderOpened) {
            sDontSendMessageOnSliderOpened = false;
        } else {
            SliderMessage message = new SliderMessage();
            message.getGameState().setVisible(SliderMessage.GameState.Visible.SHOW_RIGHT);
            message.getAppInfo().setHistoryEnabled(showHistory);
            if (sLoadedGame != null) {
                message.getGameState().setGameType(sLoadedGame);
            }
            if (paddingTop > 0) {
                message.getScore().setHeight(paddingTop);
            }
            if (!isInitialized() && !"settings".equals(sLoadedGame) && !"settings".equals(SPORT_DATA.getGameState().getGameType())) {
                message.getGameState().setState(SliderMessage.GameState.State.INIT);
                message.getHostLogin().setState(SliderMessage.HostLogin.State.LOGIN);
            }

            messageToSliderGame(message);
        }
    }

    /**
     * Always sends HIDE. The game state is set back to NONE only when the game had reached INIT.
     */
    public static void onClosed() {
        SliderMessage message = new SliderMessage();
        message.getGameState().setVisible(SliderMessage.GameState.Visible.HIDE);
        if (isInitialized()) {
            message.getGameState().setState(SliderMessage.GameState.State.NONE);
        }
        if (sLoadedGame != null) {
            message.getGameState().setGameType(sLoadedGame);
        }
        messageToSliderGame(message);
    }

    public static String getLoadedGame() {
        return sLoadedGame;
    }

    /**
     * When the game is initialised, the new list is sent and the game is switched only if the
     * resolved current game changed. For example, old game "a" with a new list ["b"] and default
     * "b" resolves to "b" and calls switchGame. sLoadedGame is cleared before GameType.get(), so
     * the new default wins over the previously loaded game.
     */
    public static void updateGameTypes(String[] games, String defaultGameType) {
        if (isInitialized()) {
            String oldGame = GameType.get();
            GameType.update(games, defaultGameType);
            updateSupportedGames();
            sLoadedGame = null;
            String newGame = GameType.get();
            if (oldGame == null || !oldGame.equals(newGame)) {
                switchGame(newGame, 0);
            }
        } else {
            GameType.update(games, defaultGameType);
            sLoadedGame = null;
        }
        // The snapshot keeps the full list in both branches, so the list also goes out with later
        // messages sent before initialisation.
        SPORT_DATA.getAppInfo().setGameTypes(games);
        getEventListener().onGameChanged(GameType.get());
    }

    private static void updateSupportedGames() {
        if (isRunning()) {
            SliderMessage message = new SliderMessage();
            message.getAppInfo().setGameTypes(GameType.getSupported());
            messageToSliderGame(message);
        }
    }

    /**
     * A game type that is not in the supported list is ignored without any callback.
     */
    public static void switchGame(String gameType, int paddingTop) {
        if (GameType.isSupported(gameType)) {
            SliderMessage message = new SliderMessage();
            message.getGameState().setVisible(SliderMessage.GameState.Visible.SHOW_RIGHT);
            message.getGameState().setState(SliderMessage.GameState.State.INIT);
            message.getGameState().setGameType(gameType);
            if (paddingTop > 0) {
                message.getScore().setHeight(paddingTop);
            }
            messageToSliderGame(message);
        }
    }

    /**
     * One reply can carry several sections, handled in this fixed order: error first (which may
     * release the next queued request), then game state, balance, tracker and host actions. A
     * reply without a game type falls back to GameType.get().
     */
    public static void messageToHost(String message) {
        LoggerFactory.getLogger("CocosConnector.messageToHost").debug(message);
        HostMessage hostMessage = SliderParser.parse(message);
        String gameType = hostMessage.hasGameType() ? hostMessage.getGameType() : GameType.get();
        if (hostMessage.hasError()) {
            onErrorReceived(hostMessage, gameType);
        }
        if (hostMessage.hasGameState()) {
            onGameStateReceived(hostMessage.getGameState(), gameType);
        }
        if (hostMessage.hasBalance()) {
            onBalanceReceived(hostMessage.getBalance(), gameType);
        }
        if (hostMessage.hasTracker()) {
            onTrackerReceived(hostMessage.getTracker(), gameType);
        }
        if (hostMessage.hasRequestHostActions()) {
            onRequestHostActionReceived(hostMessage.getRequestHostActions(), gameType);
        }
    }

    private static void onErrorReceived(HostMessage hostMessage, String gameType) {
        HostMessage.Error.Code code = hostMessage.getError().getCode();
        Integer messageId = hostMessage.getMessageId();
        // Only a reply whose id equals the id currently stored in SPORT_DATA clears the wait flag.
        // Replies carrying any other id leave the flag set.
        if (messageId != null && SPORT_DATA.getMessageId() != null && SPORT_DATA.getMessageId().compareTo(messageId) == 0) {
            isWaitingForResponse = false;
        }
        if (code != null) {
            switch (code) {
                case S_OK:
                    // On S_OK the next queued request is pulled only once the game has reported
                    // some state; in NONE nothing is sent.
                    if (sCurrentState != State.NONE) {
                        sendNextRequest();
                    }
                    break;
                case E_ERROR:
                    // On E_ERROR with an id, the snapshot is queued again with its game-state
                    // command cleared, behind any messages already waiting. The queue is then
                    // advanced, so the accumulated data is sent again without repeating the state
                    // change.
                    if (hostMessage.getMessageId() != null) {
                        SPORT_DATA.getGameState().setState(null);
                        sRequests.add(SPORT_DATA);
                        sendNextRequest();
                    }
                    break;
            }
            // The listener hears every non-null code, including S_OK.
            getEventListener().onError(code.getErrorCode(), gameType);
        }
    }

    public static boolean hasSessionToken() {
        String sessionToken = SPORT_DATA.getHostLogin().getSessionToken();
        return sessionToken != null && sessionToken.length() > 0;
    }

    /**
     * Never returns null. The fallback no-op listener is itself held weakly, so it may be
     * recreated on later calls.
     */
    private static GameEventListener getEventListener() {
        GameEventListener listener = sEventListener == null ? null : sEventListener.get();
        if (listener == null) {
            listener = new GameEventListener.Simple();
            sEventListener = new WeakReference<>(listener);
        }
        return listener;
    }

    public static void setEventListener(GameEventListener eventListener) {
        sEventListener = new WeakReference<>(eventListener);
    }

    private static void onBalanceReceived(HostMessage.Balance balance, String gameType) {
        getEventListener().onUpdateBalance(balance.getValue(), gameType);
    }

    private static void onTrackerReceived(HostMessage.Tracker messageTracker, String gameType) {
        SliderConstants.TrackerType type = null;
        switch (messageTracker.getType()) {
            case EVENT:
                type = SliderConstants.TrackerType.EVENT;
                break;
            case ERROR:
                type = SliderConstants.TrackerType.ERROR;
                break;
        }
        // Any tracker type not matched above reaches the listener as a null type.
        getEventListener().onTrack(type, messageTracker.getName(), messageTracker.getExtras(), gameType);
    }

    /**
     * INITIALIZED records the loaded game and clears the snapshot's state command so later sends
     * do not repeat it. RESET is the signal that lets queued requests flow. START_ROUND and
     * END_ROUND only notify the listener and leave sCurrentState as it was, so onGameState then
     * reports the previous state.
     */
    private static void onGameStateReceived(HostMessage.GameState gameState, String gameType) {
        switch (gameState) {
            case INITIALIZED:
                sCurrentState = State.INIT;
                sLoadedGame = gameType;
                SPORT_DATA.getGameState().setState(null);
                SPORT_DATA.getGameState().setGameType(gameType);
                break;
            case LOADED:
                sCurrentState = State.LOADED;
                sLoadedGame = gameType;
                break;
            case RESET:
                sCurrentState = State.RESET;
                isWaitingForResponse = false;
                sendNextRequest();
                break;
            case LOGOUT:
                LoggerFactory.getLogger(CocosConnector.class).debug("onGameStateReceived:LOGOUT");
                sCurrentState = State.LOGOUT;
                SPORT_DATA.getHostLogin().setSessionToken(null);
                getEventListener().onLogout(GameType.get());
                break;
            case START_ROUND:
                getEventListener().onGameInPlay(gameType);
                break;
            case END_ROUND:
                getEventListener().onGameFinished(gameType);
                break;
        }
        getEventListener().onGameState(sCurrentState, gameType);
    }

    private static void onRequestHostActionReceived(List<HostMessage.RequestHostAction> actions, String gameType) {
        // Actions are dispatched in list order. OPEN_HELP and OPEN_URL read their address from the
        // action's "URL" parameter.
        for (HostMessage.RequestHostAction action : actions) {
            switch (action.getType()) {
                case INIT_GAME:
                    getEventListener().onRequestInitGame(gameType);
                    break;
                case HIDE_GAME:
                    getEventListener().onHideGame(gameType);
                    break;
                case OPEN_CASHIER:
                    getEventListener().onOpenCashier(gameType);
                    break;
                case OPEN_HELP:
                    String urlH = action.getParamValue("URL");
                    getEventListener().onOpenHelp(gameType, urlH);
                    break;
                case OPEN_HISTORY:
                    getEventListener().onOpenHistory(gameType);
                    break;
                case OPEN_RESPONSIBLE_GAMING:
                    getEventListener().onResponsibleGame(gameType);
                    break;
                case OPEN_URL:
                    String urlU = action.getParamValue("URL");
                    getEventListener().onOpenUrl(urlU, gameType);
                    break;
            }
        }
    }

    /**
     * A null message is dropped. While a reply is pending, the message is queued as it is.
     * Otherwise it gets the next id, is merged into SPORT_DATA, and the whole snapshot is
     * serialised. The wait flag is set only when serialisation returns a string, so a null result
     * leaves the connector free to send the next message at once.
     */
    public static void messageToSliderGame(SliderMessage message) {
        if (message == null) {
            return;
        }
        if (isWaitingForResponse) {
            sRequests.add(message);
        } else {
            incrementMessageId(message);
            MessageUpdater.update(message, SPORT_DATA);
            String request = SliderParser.convert(SPORT_DATA);
            if (request != null) {
                LoggerFactory.getLogger("CocosConnector.messageToSliderGame").debug(request);
                isWaitingForResponse = true;
                // Delivery is left to the registered Listeners, called in the order they were
                // added.
                for (Listener listener : sListeners) {
                    listener.onMessageSending(request);
                }
            }
        }
    }

    public static void updateData(SliderMessage message) {
        MessageUpdater.update(message, SPORT_DATA);
    }

    /**
     * Does nothing until a height has been recorded in the snapshot. After that, a different value
     * resends the whole snapshot.
     */
    public static void setPaddingTop(int paddingTop) {
        if (SPORT_DATA.getScore() != null && SPORT_DATA.getScore().getHeight() != null) {
            if(SPORT_DATA.getScore().getHeight() != paddingTop) {
                SPORT_DATA.getScore().setHeight(paddingTop);
                messageToSliderGame(SPORT_DATA);
            }
        }
    }

    public static boolean isLocaleChanged(String locale) {
        // Comparison is case-sensitive. A stored language of null counts as changed.
        return !locale.equals(SPORT_DATA.getAppInfo().getLanguage());
    }

    public static native void messageToCocos(String json);

    public interface Listener {
        void onMessageSending(String request);
    }

    private static void incrementMessageId(SliderMessage sliderMessage) {
        if (sliderMessage != null) {
            sliderMessage.setMessageId(++sIdCounter);
        }
    }

    private static void sendNextRequest() {
        // Polling an empty queue yields null, which messageToSliderGame ignores, so nothing is
        // sent when no message is waiting.
        SliderMessage sliderMessage = sRequests.poll();
        messageToSliderGame(sliderMessage);
    }

    public static void dontSendMessageWhenSliderOpened() {
        sDontSendMessageOnSliderOpened = true;
    }

    public static void addListener(Listener listener) {
        sListeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        sListeners.remove(listener);
    }
}
