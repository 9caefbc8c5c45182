/*
 * Merges one SliderMessage into another in place. A value is copied from source to destination
 * only when the source holds a non-null value, so null in the source means "keep what the
 * destination has". The one exception is a game state of NONE, which clears the destination's
 * state. The message-level update passes the app info, host login, game state and score sections
 * to their own overloads, then handles the message id and network status.
 */
package com.velnedex.slidergamelib;

class MessageUpdater {

    /**
     * Does nothing when either message is null. The nested sections go straight to their
     * overloads, because SliderMessage creates them at construction and their getters never return
     * null.
     */
    public static void update(SliderMessage source, SliderMessage destination) {
        if (source != null && destination != null) {
            update(source.getAppInfo(), destination.getAppInfo());
            update(source.getHostLogin(), destination.getHostLogin());
            update(source.getGameState(), destination.getGameState());
            // getScore() creates a Score on either message when none exists, so the score is merged
            // only when the source already carries one.
            if (source.isScoreExists()) {
                update(source.getScore(), destination.getScore());
            }
            // A source with no message id keeps the destination's id, so an update without an id
            // never erases one already stored.
            if (source.getMessageId() != null) {
                destination.setMessageId(source.getMessageId());
            }
            if (source.getNetworkStatus() != null) {
                destination.setNetworkStatus(source.getNetworkStatus());
            }
        }
    }

    /**
     * A historyEnabled of false is copied just like true, because only null is skipped. The
     * gameTypes array is assigned by reference, so both messages then share one array.
     */
    public static void update(SliderMessage.AppInfo source, SliderMessage.AppInfo destination) {
        if (source.getBrand() != null) {
            destination.setBrand(source.getBrand());
        }
        if (source.getProviderId() != null) {
            destination.setProviderId(source.getProviderId());
        }
        if (source.getLanguage() != null) {
            destination.setLanguage(source.getLanguage());
        }
        if (source.getIpAddress() != null) {
            destination.setIpAddress(source.getIpAddress());
        }
        if (source.getBaseUrl() != null) {
            destination.setBaseUrl(source.getBaseUrl());
        }
        if (source.getGameTypes() != null) {
            destination.setGameTypes(source.getGameTypes());
        }
        if (source.getHistoryEnabled() != null) {
            destination.setHistoryEnabled(source.getHistoryEnabled());
        }
    }

    public static void update(SliderMessage.HostLogin source, SliderMessage.HostLogin destination) {
        if (source != null && destination != null) {
            if (source.getState() != null) {
                destination.setState(source.getState());
            }
            if (source.getAccountName() != null) {
                destination.setAccountName(source.getAccountName());
            }
            if (source.getScreenName() != null) {
                destination.setScreenName(source.getScreenName());
            }
            if (source.getNameIdentifier() != null) {
                destination.setNameIdentifier(source.getNameIdentifier());
            }
            if (source.getCurrencyCode() != null) {
                destination.setCurrencyCode(source.getCurrencyCode());
            }
            if (source.getCountryCode() != null) {
                destination.setCountryCode(source.getCountryCode());
            }
            if (source.getIpCountryCode() != null) {
                destination.setIpCountryCode(source.getIpCountryCode());
            }
            if (source.getSessionToken() != null) {
                destination.setSessionToken(source.getSessionToken());
            }
        }
    }

    public static void update(SliderMessage.GameState source, SliderMessage.GameState destination) {
        if (source.getState() != null) {
            // NONE works as a clear signal, since a null state already means "no change". For
            // example, NONE over a destination in INIT leaves the destination with no state, while
            // INIT over a null state sets INIT.
            if (source.getState() == SliderMessage.GameState.State.NONE) {
                destination.setState(null);
            } else {
                destination.setState(source.getState());
            }
        }
        if (source.getVisible() != null) {
            destination.setVisible(source.getVisible());
        }
        if (source.getGameType() != null) {
            destination.setGameType(source.getGameType());
        }
    }

    public static void update(SliderMessage.Score source, SliderMessage.Score destination) {
        if (source.getHeight() != null) {
            destination.setHeight(source.getHeight());
        }
        // isShow returns a Boolean that is unboxed into setShow(boolean), so this null check also
        // keeps that unboxing from failing.
        if (source.isShow() != null) {
            destination.setShow(source.isShow());
        }
    }

}
