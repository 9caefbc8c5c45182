/*
 * Carries the user and app data needed to log in to the slider games library, gathered through the
 * nested Builder. Each builder setter stores one value and returns the same builder. build then
 * copies every stored value into a new instance, which offers only getters. The private
 * constructor leaves build as the only way to create an instance.
 */
package com.velnedex.slidergamelib;

/**
 * Class used to pass all required data to Slider Games library to perform authorization. Objects
 * of this class should be created via Builder.
 */
public class SliderAuthorize {

    /**
     * Any value never set on the builder stays null here, except historyEnabled, which is false
     * because it is a primitive.
     */
    private String accountName;
    private String screenName;
    private String currencyCode;
    private String countryCode;
    private String ipCountryCode;
    private String authToken;
    private String nameIdentifier;
    private String brand;
    private Integer providerId;
    private String[] gameTypes;
    private String defaultGameType;
    private String language;
    private String ipAddress;
    private String baseUrl;
    private boolean historyEnabled;

    private SliderAuthorize() {
    }

    @SuppressWarnings("unused")
    public String getAccountName() {
        return accountName;
    }

    public String getScreenName() {
        return screenName;
    }

    @SuppressWarnings("unused")
    public String getCurrencyCode() {
        return currencyCode;
    }

    @SuppressWarnings("unused")
    public String getCountryCode() {
        return countryCode;
    }

    @SuppressWarnings("unused")
    public String getIpCountryCode() {
        return ipCountryCode;
    }

    public String getAuthToken() {
        return authToken;
    }

    @SuppressWarnings("unused")
    public String getNameIdentifier() {
        return nameIdentifier;
    }

    @SuppressWarnings("unused")
    public String getBrand() {
        return brand;
    }

    @SuppressWarnings("unused")
    public Integer getProviderId() {
        return providerId;
    }

    /**
     * Returns the very array given to the builder. It is not copied on the way in or out, so later
     * changes the caller makes to that array show up here.
     */
    public String[] getGameTypes() {
        return gameTypes;
    }

    public String getDefaultGameType() {
        return defaultGameType;
    }

    public String getLanguage() {
        return language;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public boolean isHistoryEnabled() {
        return historyEnabled;
    }

    /**
     * One Builder may call build more than once. Each call makes a separate instance holding the
     * values set so far, and reassigning a value afterwards does not change instances already
     * built.
     */
    public static class Builder {

        private String accountName;
        private String screenName;
        private String currencyCode;
        private String countryCode;
        private String ipCountryCode;
        private String authToken;
        private String nameIdentifier;
        private String brand;
        private Integer providerId;
        private String[] gameTypes;
        private String defaultGameType;
        private String language;
        private String ipAddress;
        private String baseUrl;
        private boolean historyEnabled;

        /**
         * Copies all fifteen builder fields into a fresh instance. No value is checked, so
         * whatever was set, null included, is exactly what the getters return.
         */
        @SuppressWarnings("WeakerAccess")
        public SliderAuthorize build() {
            SliderAuthorize sliderAuthorize = new SliderAuthorize();
            sliderAuthorize.accountName = accountName;
            sliderAuthorize.screenName = screenName;
            sliderAuthorize.currencyCode = currencyCode;
            sliderAuthorize.countryCode = countryCode;
            sliderAuthorize.ipCountryCode = ipCountryCode;
            sliderAuthorize.authToken = authToken;
            sliderAuthorize.nameIdentifier = nameIdentifier;
            sliderAuthorize.brand = brand;
            sliderAuthorize.gameTypes = gameTypes;
            sliderAuthorize.language = language;
            sliderAuthorize.ipAddress = ipAddress;
            sliderAuthorize.baseUrl = baseUrl;
            sliderAuthorize.defaultGameType = defaultGameType;
            sliderAuthorize.providerId = providerId;
            sliderAuthorize.historyEnabled = historyEnabled;
            return sliderAuthorize;
        }

        /**
         * Each setter overwrites any earlier value and returns this builder, so calls chain, e.g.
         * new Builder().accountName(a).authToken(t).build().
         */
        public Builder accountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public Builder currencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        public Builder countryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder ipCountryCode(String ipCountryCode) {
            this.ipCountryCode = ipCountryCode;
            return this;
        }

        public Builder authToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        public Builder nameIdentifier(String nameIdentifier) {
            this.nameIdentifier = nameIdentifier;
            return this;
        }

        public Builder brand(String brand) {
            this.brand = brand;
            return this;
        }

        public Builder providerId(Integer providerId) {
            this.providerId = providerId;
            return this;
        }

        /**
         * Keeps the caller's array itself, not a copy.
         */
        public Builder gameTypes(String[] gameTypes) {
            this.gameTypes = gameTypes;
            return this;
        }

        public Builder defaultGameType(String defaultGameType) {
            this.defaultGameType = defaultGameType;
            return this;
        }

        public Builder language(String language) {
            this.language = language;
            return this;
        }

        public Builder ipAddress(String ipAddress) {
            this.ipAddress = ipAddress;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * Because this takes a primitive boolean, the flag can be false but never null, unlike the
         * other values.
         */
        public Builder historyEnabled(boolean historyEnabled) {
            this.historyEnabled = historyEnabled;
            return this;
        }

    }

}
