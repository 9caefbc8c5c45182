/*
 * Models one message exchanged with the slider games library. It is made of sections for app info,
 * host login, game state and an optional score, plus a message id and network status. The first
 * three sections are created with the message and never replaced, so callers fill them in through
 * their getters. The score is created only when first requested. Inside the sections, null means
 * "not set", which MessageUpdater relies on when merging.
 */
package com.velnedex.slidergamelib;

class SliderMessage {

    private AppInfo appInfo = new AppInfo();

    private HostLogin hostLogin = new HostLogin();

    private GameState gameState = new GameState();

    /**
     * Stays null until getScore is first called; isScoreExists reports this without creating one.
     */
    private Score score = null;

    /**
     * Both stay null until set, and a merge then leaves the destination's value in place.
     */
    private Integer messageId;

    private NetworkStatus networkStatus;

    public Integer getMessageId() {
        return messageId;
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    /**
     * Returns the live section, not a copy, so setting fields on the result changes this message.
     */
    public AppInfo getAppInfo() {
        return appInfo;
    }

    public HostLogin getHostLogin() {
        return hostLogin;
    }

    public GameState getGameState() {
        return gameState;
    }

    public NetworkStatus getNetworkStatus() {
        return networkStatus;
    }

    public void setNetworkStatus(NetworkStatus networkStatus) {
        this.networkStatus = networkStatus;
    }

    public Score getScore() {
        if (score == null) {
            score = new Score();
        }
        return score;
    }

    public boolean isScoreExists() {
        return score != null;
    }

    public static class Score {

        /**
         * These start at false and 0, and the setters take primitives, so neither field can become
         * null even though the getters return wrapper types.
         */
        private Boolean show = false;
        private Integer height = 0;

        public Boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public Integer getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

    }

    public static class GameState {

        /**
         * toString returns the display name, e.g. INIT gives "Init". When merged, NONE is not
         * stored but clears the destination's state to null.
         */
        public enum State {
            RESET("Reset"),
            INIT("Init"),
            LOGOUT("Logout"),
            NONE("None");

            private String name;

            State(String name) {
                this.name = name;
            }

            @Override
            public String toString() {
                return name;
            }
        }

        /**
         * toString yields names such as "ShowLeft" for SHOW_LEFT.
         */
        public enum Visible {
            SHOW("Show"),
            HIDE("Hide"),
            SHOW_LEFT("ShowLeft"),
            SHOW_RIGHT("ShowRight");

            private String name;

            Visible(String name) {
                this.name = name;
            }

            @Override
            public String toString() {
                return name;
            }
        }

        /**
         * All three start null until set.
         */
        private State state;
        private Visible visible;
        private String gameType;

        public State getState() {
            return state;
        }

        public void setState(State state) {
            this.state = state;
        }

        public Visible getVisible() {
            return visible;
        }

        public void setVisible(Visible visible) {
            this.visible = visible;
        }

        public String getGameType() {
            return gameType;
        }

        public void setGameType(String gameType) {
            this.gameType = gameType;
        }

    }

    public static class HostLogin {

        /**
         * toString gives "Login" or "Logout" instead of the constant names.
         */
        public enum State {
            LOGIN("Login"),
            LOGOUT("Logout");

            private String name;

            State(String name) {
                this.name = name;
            }

            @Override
            public String toString() {
                return name;
            }
        }

        private State state;
        private String accountName;
        private String screenName;
        private String currencyCode;
        private String countryCode;
        private String ipCountryCode;
        private String sessionToken;
        private String nameIdentifier;

        public HostLogin() {

        }

        public State getState() {
            return state;
        }

        public void setState(State state) {
            this.state = state;
        }

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public String getScreenName() {
            return screenName;
        }

        public void setScreenName(String screenName) {
            this.screenName = screenName;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public void setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getIpCountryCode() {
            return ipCountryCode;
        }

        public void setIpCountryCode(String ipCountryCode) {
            this.ipCountryCode = ipCountryCode;
        }

        public String getSessionToken() {
            return sessionToken;
        }

        public void setSessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
        }

        public String getNameIdentifier() {
            return nameIdentifier;
        }

        public void setNameIdentifier(String nameIdentifier) {
            this.nameIdentifier = nameIdentifier;
        }

    }

    public static class AppInfo {

        private String brand;
        private Integer providerId;
        private String language;
        private String ipAddress;
        private String baseUrl;
        private String[] gameTypes;
        /**
         * A Boolean is used so that an unset flag (null) can be told apart from an explicit false.
         */
        private Boolean historyEnabled;

        public AppInfo() {

        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setProviderId(Integer providerId) {
            this.providerId = providerId;
        }

        public Integer getProviderId() {
            return providerId;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getIpAddress() {
            return ipAddress;
        }

        public void setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String[] getGameTypes() {
            return gameTypes;
        }

        public void setGameTypes(String[] gameTypes) {
            this.gameTypes = gameTypes;
        }

        public void setHistoryEnabled(Boolean historyEnabled) {
            this.historyEnabled = historyEnabled;
        }

        public Boolean getHistoryEnabled() {
            return historyEnabled;
        }

    }

    /**
     * toString returns "Connected" or "Disconnected" instead of the constant names.
     */
    public enum NetworkStatus {
        CONNECTED("Connected"), DISCONNECTED("Disconnected");

        private String name;

        NetworkStatus(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

}
