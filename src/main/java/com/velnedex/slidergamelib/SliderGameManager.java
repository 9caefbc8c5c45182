package com.velnedex.slidergamelib;

import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.util.ArrayUtils;

import javax.annotation.Nullable;

public final class SliderGameManager {

    /**
     * Logs-in the user using provided authorization data. This will attempt to login.
     *
     * @param credentials - data to authorize in Slider Games system
     */
    public static void login(SliderAuthorize credentials) throws IllegalStateException {
        // credentials must be non-null. The game types are updated before the login message is
        // built and sent.
        GameType.update(credentials.getGameTypes(), credentials.getDefaultGameType());
        SliderMessage message = new SliderMessage();
        message.getHostLogin().setAccountName(credentials.getAccountName());
        message.getHostLogin().setScreenName(credentials.getScreenName());
        message.getHostLogin().setCurrencyCode(credentials.getCurrencyCode());
        message.getHostLogin().setCountryCode(credentials.getCountryCode());
        message.getHostLogin().setIpCountryCode(credentials.getIpCountryCode());
        message.getHostLogin().setSessionToken(credentials.getAuthToken());
        message.getHostLogin().setNameIdentifier(credentials.getNameIdentifier());
        message.getAppInfo().setBrand(credentials.getBrand());
        message.getAppInfo().setProviderId(credentials.getProviderId());
        message.getAppInfo().setGameTypes(credentials.getGameTypes());
        message.getAppInfo().setLanguage(credentials.getLanguage());
        message.getAppInfo().setIpAddress(credentials.getIpAddress());
        message.getAppInfo().setBaseUrl(credentials.getBaseUrl());
        message.getAppInfo().setHistoryEnabled(credentials.isHistoryEnabled());
        message.getGameState().setGameType(credentials.getDefaultGameType());
        message.getGameState().setGameType(credentials.getDefaultGameType());
        // A login message always starts with game state INIT, host state LOGIN and network
        // CONNECTED.
        message.getGameState().setState(SliderMessage.GameState.State.INIT);
        message.getHostLogin().setState(SliderMessage.HostLogin.State.LOGIN);
        message.setNetworkStatus(SliderMessage.NetworkStatus.CONNECTED);
        CocosConnector.login(message);
    }

    /**
     * Logs-out the user
     */
    public static void logout() {
        CocosConnector.logout();
    }

    /**
     * Updates language in Slider Games system if it differs from the current one
     *
     * @param lang - new language
     */
    public static void changeLocale(String lang) {
        if (CocosConnector.isLocaleChanged(lang)) {
            // This is a partial message: only the language, the current game type and INIT are
            // set, and every other field stays null.
            SliderMessage message = new SliderMessage();
            message.getAppInfo().setLanguage(lang);
            message.getGameState().setGameType(GameType.get());
            message.getGameState().setState(SliderMessage.GameState.State.INIT);
            CocosConnector.updateData(message);
        }
    }

    /**
     * Updates user's screen name.
     *
     * @param screenName - new screen name
     */
    public static void setScreenName(String screenName) {
        // This is a partial message carrying only the screen name.
        SliderMessage message = new SliderMessage();
        message.getHostLogin().setScreenName(screenName);
        CocosConnector.updateData(message);
    }

    /**
     * Switches between games in Slider Games library.
     *
     * @param gameType gameType
     * @param force when false, no message is sent while the slider is opened
     * @param index index of game to start
     */
    @SuppressWarnings("SameParameterValue")
    public static void switchGame(String gameType, boolean force, int index) {
        // The flag is set before switchGame is called, so with force false the switch is not sent
        // while the slider is opened.
        if(!force){
            CocosConnector.dontSendMessageWhenSliderOpened();
        }
        CocosConnector.switchGame(gameType, index);
    }

    /**
     * Returns list of configured game types regardless of those specified during authorization
     *
     * @return list of game types
     */
    public static String[] getGameTypes(){
        // Returns every configured type, whereas getSupportedGameTypes() returns the types from
        // GameType.
        return SliderGamesConfig.getGameTypes();
    }

    /**
     * Updates list of game types which can be played by the user. When no default game type is
     * given, the current one is kept if present in the list, otherwise the first one is used.
     *
     * @param gameTypes - list of game types
     * @param defaultGameType - default game type
     */
    public static void updateGameTypes(String[] gameTypes, @Nullable String defaultGameType) {
        // If no default is given, the current game type is kept when it is in the list, otherwise
        // the first entry is used. For example, with gameTypes {"blackjack", "euroroulette"} and
        // current "settings", the result is "blackjack". An empty array keeps the current type
        // even though it is not listed.
        if(Strings.isNullOrEmpty(defaultGameType)){
            defaultGameType = getCurrentGameType();
            if(!ArrayUtils.contains(gameTypes, defaultGameType) && gameTypes.length > 0){
                defaultGameType = gameTypes[0];
            }
        }
        CocosConnector.updateGameTypes(gameTypes, defaultGameType);
    }

    /**
     * Returns current selected game type
     *
     * @return type of current selected game
     */
    public static String getCurrentGameType() {
        return GameType.get();
    }

    /**
     * Returns the list of supported game types
     *
     * @return list of supported game types
     */
    public static String[] getSupportedGameTypes() {
        return GameType.getSupported();
    }

    /**
     * Returns name of tracker that is used by specified gameType
     *
     * @param gameType gameType
     * @return name of tracker
     */
    public static String getGameTrackerName(String gameType) {
        return SliderGamesConfig.getTrackerName(gameType);
    }

    /**
     * Returns true if Slider Games system is running, otherwise false
     *
     * @return true if running
     */
    public static boolean isRunning(){
        return CocosConnector.isRunning();
    }

    /**
     * Callback that should be executed when Slider Games are open
     */
    public static void onOpened(int reason, boolean showBonusDialog) {
        CocosConnector.onOpened(reason, showBonusDialog);
    }

    /**
     * Callback that should be executed when Slider Games are closed
     */
    public static void onClosed() {
        CocosConnector.onClosed();
    }

    public static boolean hasLoginData() {
        return CocosConnector.hasSessionToken();
    }

    public static boolean hasAnySupportedGame() {
        // True only when the supported list is non-null and non-empty.
        return !ArrayUtils.isNullOrEmpty(getSupportedGameTypes());
    }

    public static void setTopPadding(int topPadding) {
        CocosConnector.setPaddingTop(topPadding);
    }

    public static boolean hasScreenName() {
        return CocosConnector.hasScreenName();
    }

}
